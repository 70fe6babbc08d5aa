/* Stand-in for the game engine's Android runtime: its log. */
package Runtime;

public class Log
{
    public static void Log(String text)
    {
        android.util.Log.d("MMFRuntime", text);
    }
}
