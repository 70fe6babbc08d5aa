/* Stand-in for the game engine's Android runtime: the running application. */
package Application;

public class CRunApp
{
    /** Header options; 0x400 is automatic end. */
    public int hdr2Options;
}
