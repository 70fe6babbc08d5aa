/*
 * Drives the cloud-save object through a Frame and checks three things: the event codes it pushes,
 * its expressions, and what the Games snapshot API really holds afterwards. run() clears the
 * codes, runs one action and then settles, so every background task and posted callback has
 * finished before the codes are read. stored() reads the snapshot list through the shared client,
 * without going through the object. For the conflict tests, two objects save the same name. The
 * chooser's answer then goes back to the object through Frame.pickInChooser or through an activity
 * that the test builds itself.
 */
package Extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Banks.CImage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.clickteam.special.CTGoogleApiClient;
import com.clickteam.special.SelectSnapshotActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import host.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CRunGPGCloudTest
{
    /**
     * JUnit makes a new instance for each test, so every test gets its own runtime activity and
     * executor.
     */
    private final Frame frame = new Frame();

    private CRunGPGCloud create()
    {
        // The stored data names handle 7 as its only icon, so the image must be in the bank before
        // creation; its 16 pixels fill 4x4.
        frame.images.images.put((short) 7, new CImage(4, 4, new int[16]));
        return frame.create(new CRunGPGCloud(), Frame.cloudData((short) 7));
    }

    /** Runs the action, lets its tasks finish, and returns the codes it pushed. */
    private List<Integer> run(CRunGPGCloud cloud, int action, Object... params)
    {
        // Clearing first leaves only this action's codes in the result.
        cloud.ho.pushedEvents.clear();
        cloud.action(action, new CActExtension(params));
        frame.settle();
        // The copy keeps the returned list fixed when a later call clears pushedEvents.
        return new ArrayList<Integer>(cloud.ho.pushedEvents);
    }

    private List<Integer> save(CRunGPGCloud cloud, String name, String cover, String data)
    {
        // Every save uses the description "about " plus the name and 75 seconds of play, which
        // later reads back as 75000.
        return run(cloud, CRunGPGCloud.ACTSAVEGAME, name, "about " + name, 75, cover, data);
    }

    private static String expression(CRunGPGCloud cloud, int num, int index)
    {
        return Frame.expression(cloud, num, index).getString();
    }

    private static SnapshotMetadata stored(String name)
    {
        // Returns null when no stored snapshot has that unique name, which the delete test relies
        // on.
        for (SnapshotMetadata meta : Games.Snapshots.load(CTGoogleApiClient.getInstance(), false).await().getSnapshots())
            if (meta.getUniqueName().equals(name))
                return meta;
        return null;
    }

    @Test
    public void createLoadsTheIconsAndGetsAConnectedClient()
    {
        CRunGPGCloud cloud = create();
        assertTrue(Arrays.equals(new short[] { 7 }, cloud.ho.loadedImages));
        assertTrue(CTGoogleApiClient.getInstance().isConnected());
        // A read with nothing saved still pushes CNDREAD.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDREAD), run(cloud, CRunGPGCloud.ACTREADGAME));
    }

    @Test
    public void readGameListShowsTheLoadingDialogAndFillsTheExpressionsByIndex()
    {
        CRunGPGCloud cloud = create();
        save(cloud, "slot1", "0", "data1");
        // The action is called directly rather than through run(), so the dialog can be checked
        // before settling closes it.
        cloud.action(CRunGPGCloud.ACTREADGAME, new CActExtension());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading saved games from the cloud…", shadowOf(dialog).getMessage().toString());
        frame.settle();
        assertFalse(dialog.isShowing());
        // The list was not cleared after save(), so it still holds CNDSAVED ahead of this read's
        // CNDREAD.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDSAVED, CRunGPGCloud.CNDREAD), cloud.ho.pushedEvents);
        assertEquals(1, cloud.expression(CRunGPGCloud.EXPREADSNAPSHOTQTY).getInt());
        assertEquals("slot1", expression(cloud, CRunGPGCloud.EXPSNAPSHOTFILE, 0));
        assertEquals("slot1", expression(cloud, CRunGPGCloud.EXPSNAPSHOTTITLE, 0));
        assertEquals("about slot1", expression(cloud, CRunGPGCloud.EXPSNAPSHOTDESC, 0));
        assertEquals("Player", expression(cloud, CRunGPGCloud.EXPSNAPSHOTPLAYER, 0));
        // The last-modified expression is the stored timestamp written as a decimal string.
        assertEquals(String.valueOf(stored("slot1").getLastModifiedTimestamp()),
                expression(cloud, CRunGPGCloud.EXPSNAPSHOTLTIME, 0));
        // The loop assumes the per-snapshot expression numbers run without gaps from FILE to
        // LTIME; index 1 is past the only snapshot, and -1 is before the first.
        for (int num = CRunGPGCloud.EXPSNAPSHOTFILE; num <= CRunGPGCloud.EXPSNAPSHOTLTIME; num++) {
            assertEquals("", expression(cloud, num, 1));
            assertEquals("", expression(cloud, num, -1));
        }
    }

    @Test
    public void saveWritesTheDataSecondsAsMillisecondsAndTheCoverAsked()
    {
        CRunGPGCloud cloud = create();
        // Cover "0" picks the first icon, the 4x4 image, which shows up below as cover-4x4.png.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDSAVED), save(cloud, "icon", "0", "a"));
        save(cloud, "shot", "ScreenShot", "b");
        save(cloud, "none", "none", "c");
        save(cloud, "unknown", "5", "d");
        run(cloud, CRunGPGCloud.ACTREADGAME);
        // 75 seconds come back as 75000 milliseconds.
        assertEquals("75000", expression(cloud, CRunGPGCloud.EXPSNAPSHOTPLAYT, 0));
        assertEquals("memory://snapshots/icon/cover-4x4.png", expression(cloud, CRunGPGCloud.EXPSNAPSHOTICON, 0));
        // A screenshot cover takes the size of the runtime's main view, whatever that is here.
        int width = frame.runtime.mainView.getWidth(), height = frame.runtime.mainView.getHeight();
        assertEquals("memory://snapshots/shot/cover-" + width + "x" + height + ".png",
                expression(cloud, CRunGPGCloud.EXPSNAPSHOTICON, 1));
        // "none" and "5" both give no cover, because only one icon, index 0, was loaded.
        assertEquals("", expression(cloud, CRunGPGCloud.EXPSNAPSHOTICON, 2));
        assertEquals("", expression(cloud, CRunGPGCloud.EXPSNAPSHOTICON, 3));
    }

    @Test
    public void loadGivesTheDataOrTheNotFoundErrorAndAnEmptyNameDoesNothing()
    {
        CRunGPGCloud cloud = create();
        save(cloud, "slot1", "none", "saved data");
        save(cloud, "other", "none", "other data");
        assertEquals(Arrays.asList(CRunGPGCloud.CNDLOADED), run(cloud, CRunGPGCloud.ACTLOADGAME, "slot1", "Loading"));
        assertEquals("saved data", cloud.expression(CRunGPGCloud.EXPSNAPSHOT).getString());
        // An empty name pushes nothing, even after the earlier load.
        assertEquals(0, run(cloud, CRunGPGCloud.ACTLOADGAME, "", "Loading").size());

        // The metadata is kept from before the delete, so an answer can name a snapshot that is
        // already gone.
        SnapshotMetadata deleted = stored("slot1");
        run(cloud, CRunGPGCloud.ACTDELETEGAME, "slot1");
        // The object receives a select-screen answer with request code 9002, the same code that
        // Example passes.
        cloud.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, deleted));
        frame.settle();
        // Only the last code is checked, because earlier codes from this sequence are still in the
        // list.
        assertEquals(CRunGPGCloud.CNDERROR, (int) cloud.ho.pushedEvents.get(cloud.ho.pushedEvents.size() - 1));
        assertEquals(1001, cloud.expression(CRunGPGCloud.EXPERROR).getInt());
    }

    @Test
    public void deleteRemovesTheSnapshotAndClearsTheList()
    {
        CRunGPGCloud cloud = create();
        save(cloud, "slot1", "none", "x");
        run(cloud, CRunGPGCloud.ACTREADGAME);
        // The delete also empties the list from the earlier read, so index 0 gives "" afterwards.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDDELETED), run(cloud, CRunGPGCloud.ACTDELETEGAME, "slot1"));
        assertNull(stored("slot1"));
        assertEquals("", expression(cloud, CRunGPGCloud.EXPSNAPSHOTFILE, 0));

        // Deleting the same name again gives CNDERROR with error 1010.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDERROR), run(cloud, CRunGPGCloud.ACTDELETEGAME, "slot1"));
        assertEquals(1010, cloud.expression(CRunGPGCloud.EXPERROR).getInt());
        assertEquals(0, run(cloud, CRunGPGCloud.ACTDELETEGAME, "").size());
    }

    @Test
    public void displayUiSuspendsAutoEndLoadsOrSavesTheAnswerAndPushesLaunchClosedOnResume()
    {
        CRunGPGCloud cloud = create();
        save(cloud, "slot1", "none", "first");
        // The screen request carries the title parameter and a maximum of 5 snapshots, and the
        // object clears AUTO_END while that screen is up.
        run(cloud, CRunGPGCloud.ACTDISPLAYUI, "Saves");
        ShadowActivity.IntentForResult started = frame.started();
        assertEquals(Snapshots.ACTION_SELECT_SNAPSHOT, started.intent.getAction());
        assertEquals("Saves", started.intent.getStringExtra(Snapshots.EXTRA_TITLE));
        assertEquals(5, started.intent.getIntExtra(Snapshots.EXTRA_MAX_SNAPSHOTS, 0));
        assertEquals(0, frame.runtime.app.hdr2Options & Frame.AUTO_END);

        // Saving again before the answer is given shows that the load reads the current contents,
        // "second", for the metadata passed in.
        save(cloud, "slot1", "none", "second");
        cloud.ho.pushedEvents.clear();
        cloud.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, stored("slot1")));
        // AUTO_END comes back inside onActivityResult itself, before any task has settled.
        assertEquals(Frame.AUTO_END, frame.runtime.app.hdr2Options & Frame.AUTO_END);
        frame.settle();
        // CNDLAUNCHCLOSED is pushed only on resume, so it comes after the CNDLOADED from the
        // settled load.
        cloud.continueRunObject();
        assertEquals(Arrays.asList(CRunGPGCloud.CNDLOADED, CRunGPGCloud.CNDLAUNCHCLOSED), cloud.ho.pushedEvents);
        assertEquals("second", cloud.expression(CRunGPGCloud.EXPSNAPSHOT).getString());

        run(cloud, CRunGPGCloud.ACTDISPLAYUI, "Saves");
        // Asking for a new snapshot makes the object save one whose name starts with
        // snapshotTemp-, so the list then counts 2; the first request code still fits because the
        // code does not change.
        cloud.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_NEW, true));
        frame.settle();
        run(cloud, CRunGPGCloud.ACTREADGAME);
        assertEquals(2, cloud.expression(CRunGPGCloud.EXPREADSNAPSHOTQTY).getInt());
        assertTrue(expression(cloud, CRunGPGCloud.EXPSNAPSHOTFILE, 1).startsWith("snapshotTemp-"));
    }

    /** Two objects save one name, both opened before either commits: the second commit is a conflict. */
    private CRunGPGCloud conflict(String name)
    {
        // Both objects share this Frame, and so they share the runtime and the client; only the
        // first is returned.
        CRunGPGCloud first = create(), second = create();
        first.action(CRunGPGCloud.ACTSAVEGAME, new CActExtension(name, "first", 1, "none", "version A"));
        second.action(CRunGPGCloud.ACTSAVEGAME, new CActExtension(name, "second", 2, "none", "version B"));
        frame.settle();
        return first;
    }

    @Test
    public void aLoadThatMeetsAConflictLoadsTheVersionPicked()
    {
        CRunGPGCloud cloud = conflict("duel");
        // A load that meets the conflict pushes error 1004 and starts the chooser, which the test
        // picks in next.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDERROR), run(cloud, CRunGPGCloud.ACTLOADGAME, "duel", ""));
        assertEquals(1004, cloud.expression(CRunGPGCloud.EXPERROR).getInt());
        // Row 1 is the second object's version, so both the loaded data and the stored description
        // come from it.
        frame.pickInChooser(cloud, 1);
        // Clearing here leaves only the codes from the settled resolution.
        cloud.ho.pushedEvents.clear();
        frame.settle();
        assertEquals(Arrays.asList(CRunGPGCloud.CNDLOADED), cloud.ho.pushedEvents);
        assertEquals("version B", cloud.expression(CRunGPGCloud.EXPSNAPSHOT).getString());
        assertEquals("second", stored("duel").getDescription());
    }

    @Test
    public void aSaveThatMeetsAConflictGivesError1004ThenSavesAfterThePick()
    {
        CRunGPGCloud cloud = conflict("duel");
        assertEquals(Arrays.asList(CRunGPGCloud.CNDERROR),
                run(cloud, CRunGPGCloud.ACTSAVEGAME, "duel", "third", 3, "none", "version C"));
        assertEquals(1004, cloud.expression(CRunGPGCloud.EXPERROR).getInt());
        // Row 0 is picked, yet the pending save still writes version C afterwards, as the later
        // load shows.
        frame.pickInChooser(cloud, 0);
        // The settled retry pushes CNDSAVED; run(-1) supplies only the clear and the settle.
        assertEquals(Arrays.asList(CRunGPGCloud.CNDSAVED), run(cloud, -1));
        run(cloud, CRunGPGCloud.ACTLOADGAME, "duel", "");
        assertEquals("version C", cloud.expression(CRunGPGCloud.EXPSNAPSHOT).getString());
    }

    @Test
    public void theChooserReturnsThePickedSnapshotWithTheConflictIdAndRetryCount()
    {
        CRunGPGCloud cloud = conflict("duel");
        run(cloud, CRunGPGCloud.ACTLOADGAME, "duel", "");
        // started() takes the chooser request off the queue, so the test builds the chooser from
        // it rather than calling pickInChooser.
        Intent request = frame.started().intent;
        ArrayList<SnapshotMetadata> versions = request.getParcelableArrayListExtra("snapshotmetaList");
        Activity chooser = Robolectric.buildActivity(SelectSnapshotActivity.class, request).setup().get();
        ListView list = Frame.chooserList(chooser);
        // Two rows, one for each version kept in the conflict.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent answer = shadowOf(chooser).getResultIntent();
        assertEquals(versions.get(1), answer.getParcelableExtra("snapshotmeta"));
        assertEquals(request.getStringExtra("conflictId"), answer.getStringExtra("conflictId"));
        // The chooser copies the count from its request, so the object sent 1.
        assertEquals(1, answer.getIntExtra("retrycount", 0));
        assertTrue(chooser.isFinishing());
    }
}
