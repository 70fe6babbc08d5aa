/* Stand-in for the game engine's Android runtime: the host object of an extension. */
package Objects;

import Banks.CImageBank;
import Expressions.CValue;
import RunLoop.CRun;
import Runtime.MMFRuntime;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CExtension
{
    public final CRun hoAdRunHeader;
    /** Codes pushed as events, and codes raised through activityEvent while the runtime is paused. */
    public final List<Integer> pushedEvents = new ArrayList<Integer>();
    public final List<Integer> activityEvents = new ArrayList<Integer>();
    public short[] loadedImages = new short[0];
    private final CImageBank imageBank;
    private final CValue expParam = new CValue(0);

    public CExtension(CRun rh, CImageBank bank)
    {
        hoAdRunHeader = rh;
        imageBank = bank;
    }

    public Context getControlsContext() { return MMFRuntime.inst; }

    public void pushEvent(int code, int param) { pushedEvents.add(code); }

    public void activityEvent(int code, int param) { activityEvents.add(code); }

    public void loadImageList(short[] handles) { loadedImages = handles.clone(); }

    public CImageBank getImageBank() { return imageBank; }

    /** The parameter of the expression being evaluated. */
    public CValue getExpParam() { return expParam; }
}
