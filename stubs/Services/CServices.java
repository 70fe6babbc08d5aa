/* Stand-in for the game engine's Android runtime: its helper functions. */
package Services;

public class CServices
{
    /** The number that the text holds, or -1 when it holds none. */
    public static int parseInt(String text)
    {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
