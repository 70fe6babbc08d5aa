/* Stand-in for the game engine's Android runtime: its activity, which hosts the frame and the extension objects. */
package Runtime;

import Application.CRunApp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MMFRuntime extends Activity
{
    public static MMFRuntime inst;
    /** Set when a cloud-save object is created. */
    public static boolean GPGCloud;

    public CRunApp app;
    public FrameLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inst = this;
        app = new CRunApp();
        mainView = new FrameLayout(this);
        mainView.addView(new SurfaceView(this));
        setContentView(mainView);
    }

    /** The id of the app's string resource of that name, 0 when there is none. */
    public int getStringResourceByName(String name)
    {
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
