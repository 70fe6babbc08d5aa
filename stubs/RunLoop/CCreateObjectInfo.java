/* Stand-in for the game engine's Android runtime: creation info of an object, unused by these objects. */
package RunLoop;

public class CCreateObjectInfo
{
}
