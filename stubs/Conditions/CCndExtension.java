/* Stand-in for the game engine's Android runtime: a condition of an extension, without parameters here. */
package Conditions;

public class CCndExtension
{
}
