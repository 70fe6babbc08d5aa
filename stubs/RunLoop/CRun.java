/* Stand-in for the game engine's Android runtime: the run header of a frame. */
package RunLoop;

public class CRun
{
    /** Not 0 while the runtime is paused. */
    public int rh2PauseCompteur;
}
