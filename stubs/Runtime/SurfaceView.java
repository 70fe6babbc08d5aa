/* Stand-in for the game engine's Android runtime: the view the frame is drawn on. */
package Runtime;

import android.content.Context;
import android.graphics.Bitmap;

public class SurfaceView extends android.view.SurfaceView
{
    public static SurfaceView inst;

    public SurfaceView(Context context)
    {
        super(context);
        inst = this;
    }

    /** The frame as drawn; nothing is rendered here, so it is blank. */
    public Bitmap drawBitmap()
    {
        return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }
}
