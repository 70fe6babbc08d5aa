/*
 * Gives the tests a runtime activity built by Robolectric, along with the fields objects are
 * created against and the executor for their background work. Building a Frame sends AsyncTask
 * background work to a paused executor, so none of it runs until settle() is called. Callers
 * create objects with create(), let their work finish with settle(), and answer the activities
 * those objects start through started() and pickInChooser().
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import Banks.CImageBank;
import Expressions.CValue;
import Extensions.CRunExtension;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.clickteam.special.SelectSnapshotActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the engine runtime's part for the example and the tests: the runtime activity, one frame,
 * the objects created from stored data, and the threads that their tasks run on.
 */
public class Frame
{
    /**
     * These bits are written into the flags int of adsData.
     */
    public static final int FLG_TRACK = 1, FLG_INTER = 0x10000, FLG_VIDEO = 0x20000, FLG_OFFER = 0x40000;
    /**
     * The constructor sets this bit in hdr2Options, so the tests can watch the object clear it and
     * then restore it.
     */
    public static final int AUTO_END = 0x400;

    public final MMFRuntime runtime;
    public final CRun rh = new CRun();
    public final CImageBank images = new CImageBank();
    private final PausedExecutorService background = new PausedExecutorService();

    public Frame()
    {
        // The override comes before the runtime is built, so every task started from here on waits
        // in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        runtime = Robolectric.buildActivity(MMFRuntime.class).setup().get();
        runtime.app.hdr2Options = AUTO_END;
    }

    /** Creates the object as the runtime does: joins it to its host, then hands it its stored data. */
    public <T extends CRunExtension> T create(T object, byte[] stored)
    {
        // init must run before createRunObject, which reads the stored data.
        object.init(new CExtension(rh, images));
        object.createRunObject(new CBinaryFile(stored), new CCreateObjectInfo(), 0);
        return object;
    }

    /** Runs the tasks' background work and the main looper until neither has anything left. */
    public void settle()
    {
        // Idling first runs the posted callbacks, which can start more background work, and that
        // work posts new callbacks in turn. The loop ends after a pass in which the executor ran
        // nothing, so nothing new can have been posted.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    public static CValue expression(CRunExtension object, int num, int param)
    {
        // The forced int is the parameter that the following expression call reads, for example a
        // snapshot index.
        object.ho.getExpParam().forceInt(param);
        return object.expression(num);
    }

    /** The ads object's stored data: 4 shorts, the flags, an int, a 24-character UTF-16 key. */
    public static byte[] adsData(int flags, String key)
    {
        // The 64 bytes are the shorts, the two ints and 24 UTF-16 characters. The key "key" fills
        // 6 bytes and leaves 42 zero bytes, while a key longer than 24 characters throws
        // BufferOverflowException.
        ByteBuffer data = ByteBuffer.allocate(8 + 8 + 48).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        data.putInt(flags).putInt(0);
        data.put(key.getBytes(StandardCharsets.UTF_16LE));
        return data.array();
    }

    /** The cloud-save object's stored data: 5 shorts, a 21-byte string, the icon count and handles. */
    public static byte[] cloudData(short... iconHandles)
    {
        // With handles 7 and 9 the data is 10+21+2+4 = 37 bytes, and with no handles it is 33.
        ByteBuffer data = ByteBuffer.allocate(10 + 21 + 2 + 2 * iconHandles.length).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // The text takes 11 bytes, and position(31) skips the other 10 bytes of the field, leaving
        // them zero.
        data.put("saved games".getBytes(StandardCharsets.US_ASCII)).position(31);
        data.putShort((short) iconHandles.length);
        for (short handle : iconHandles)
            data.putShort(handle);
        return data.array();
    }

    /** The activity that the runtime started last, for a result. */
    public ShadowActivity.IntentForResult started()
    {
        // Robolectric removes the request from its queue, so a second call gives the next request,
        // or null.
        return shadowOf(runtime).getNextStartedActivityForResult();
    }

    /**
     * Shows the conflict chooser that the object started, picks the row given there, and hands
     * its answer back to the object as the runtime does.
     */
    public Intent pickInChooser(CRunExtension object, int row)
    {
        ShadowActivity.IntentForResult request = started();
        Activity chooser = Robolectric.buildActivity(SelectSnapshotActivity.class, request.intent).setup().get();
        // The click fires the chooser's item listener at this position, which sets the result and
        // finishes.
        chooserList(chooser).performItemClick(null, row, row);
        Intent answer = shadowOf(chooser).getResultIntent();
        // The answer goes back with the original request code, so the object can match it to its
        // own request.
        object.onActivityResult(request.requestCode, shadowOf(chooser).getResultCode(), answer);
        return answer;
    }

    /** The list of snapshots that the chooser shows. */
    public static ListView chooserList(Activity chooser)
    {
        // The first child of the content view is the list that the chooser passed to
        // setContentView.
        return (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
    }
}
