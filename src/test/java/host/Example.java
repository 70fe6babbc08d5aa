/*
 * Walks both objects through one scripted session in a single Frame and prints each step without
 * asserting anything. For the ads object, a step prints the SDK log entries added since the
 * previous step, the codes pushed and expressions 0 to 6. For the cloud object, a step prints the
 * codes pushed, the error number and text, and the loaded data. The cloud part covers saves, the
 * read list, a load, deletes, the select screen and a two-object conflict settled through the
 * chooser.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Banks.CImage;
import Extensions.CRunExtension;
import Extensions.CRunGPGCloud;
import Extensions.CRunIronSource;
import Extensions.MFIronSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.clickteam.special.CTGoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the runtime's part for both objects, runs their jobs and prints what happened.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * This is the count of IronSource log entries already printed, so each step prints only the
     * newer ones.
     */
    private int sdkLogsShown;

    @Test
    public void run()
    {
        Frame frame = new Frame();
        ads(frame);
        cloud(frame);
    }

    private void ads(Frame frame)
    {
        System.out.println("== ads object ==");
        CRunIronSource ads = frame.create(new CRunIronSource(),
                Frame.adsData(Frame.FLG_VIDEO | Frame.FLG_INTER | Frame.FLG_TRACK, "ab12 cd34\nef56"));
        frame.settle();
        adsStep(ads, "created from stored data (video, interstitial, tracking; key \"ab12 cd34\\nef56\")");
        // The array index is the action number, so these labels must follow the object's actions 0
        // to 5 in order; the offerwall was not flagged here.
        String[] actions = { "load interstitial", "show interstitial", "show rewarded video",
                "show offerwall (not asked for)", "read offerwall credits", "check integration" };
        for (int num = 0; num < actions.length; num++) {
            ads.action(num, new CActExtension());
            adsStep(ads, "action " + num + ": " + actions[num]);
        }
        ads.handleRunObject();
        adsStep(ads, "handleRunObject");
        ads.pauseRunObject();
        // The pause count is set after pauseRunObject, so the video's codes below go to
        // activityEvents, which are read after the action has run.
        frame.rh.rh2PauseCompteur = 1;
        ads.action(CRunIronSource.ACTSHOWVIDEO, new CActExtension());
        adsStep(ads, "paused, then show rewarded video (codes go through activityEvent: " + ads.ho.activityEvents + ")");
        frame.rh.rh2PauseCompteur = 0;
        ads.continueRunObject();
        adsStep(ads, "resumed");
        MFIronSource.getInstance().showRewardDialog(MFIronSource.getInstance().mPlacement);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("reward dialog: \"" + shadowOf(dialog).getMessage() + "\" button \""
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "\"");
    }

    private void adsStep(CRunIronSource ads, String step)
    {
        System.out.println("-- " + step);
        // The tag list is read twice, because it can grow between steps.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource").subList(sdkLogsShown,
                ShadowLog.getLogsForTag("IronSource").size()))
            System.out.println("   SDK: " + item.msg);
        sdkLogsShown = ShadowLog.getLogsForTag("IronSource").size();
        System.out.println("   codes pushed: " + ads.ho.pushedEvents);
        // Clearing here makes each step print only its own codes.
        ads.ho.pushedEvents.clear();
        StringBuilder expressions = new StringBuilder("   expressions 0-6:");
        // Each expression's CValue is printed as it converts to text.
        for (int num = 0; num <= 6; num++)
            expressions.append(' ').append(ads.expression(num));
        System.out.println(expressions);
    }

    private void cloud(Frame frame)
    {
        System.out.println("== cloud-save object ==");
        // The two filled images, 16 and 64 pixels, match the 4x4 and 8x8 sizes.
        frame.images.images.put((short) 7, new CImage(4, 4, filled(16, 0xFFCC2222)));
        frame.images.images.put((short) 9, new CImage(8, 8, filled(64, 0xFF2222CC)));
        // Handles 7 and 9 become icons 0 and 1, so the cover "1" used for slot1 below is the 8x8
        // image.
        CRunGPGCloud cloud = frame.create(new CRunGPGCloud(), Frame.cloudData((short) 7, (short) 9));
        System.out.println("-- created from stored data: icon handles loaded " + Arrays.toString(cloud.ho.loadedImages)
                + ", client connected " + CTGoogleApiClient.getInstance().isConnected());

        cloudStep(frame, cloud, "save slot1 with icon 1", CRunGPGCloud.ACTSAVEGAME, "slot1", "Forest, level 3", 90, "1", "hp=40;gold=12");
        cloudStep(frame, cloud, "save slot2 with a screenshot", CRunGPGCloud.ACTSAVEGAME, "slot2", "Cave, level 5", 600, "Screenshot", "hp=10;gold=80");
        cloudStep(frame, cloud, "read game list", CRunGPGCloud.ACTREADGAME);
        // The count is read again on each pass, through the read list that the last step filled.
        for (int index = 0; index < cloud.expression(CRunGPGCloud.EXPREADSNAPSHOTQTY).getInt(); index++) {
            StringBuilder row = new StringBuilder("   index " + index + ", expressions 3-9:");
            for (int num = 3; num <= 9; num++)
                row.append(' ').append(Frame.expression(cloud, num, index));
            System.out.println(row);
        }
        cloudStep(frame, cloud, "load slot1", CRunGPGCloud.ACTLOADGAME, "slot1", "");
        cloudStep(frame, cloud, "delete slot2", CRunGPGCloud.ACTDELETEGAME, "slot2");
        // The test shows that deleting a name not in the store ends in an error code.
        cloudStep(frame, cloud, "delete an unknown name", CRunGPGCloud.ACTDELETEGAME, "nosuchslot");

        cloudStep(frame, cloud, "display saved games UI", CRunGPGCloud.ACTDISPLAYUI, "My saves");
        // started() takes the select-screen request off the queue; AUTO_END prints false while
        // that screen is up.
        Intent screen = frame.started().intent;
        System.out.println("   started " + screen.getAction() + " " + screen.getExtras() + "; auto end "
                + ((frame.runtime.app.hdr2Options & Frame.AUTO_END) != 0));
        // slot2 was deleted above, so the first snapshot left in the store is slot1.
        SnapshotMetadata slot1 = Games.Snapshots.load(CTGoogleApiClient.getInstance(), false).await()
                .getSnapshots().iterator().next();
        cloud.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, slot1));
        frame.settle();
        // The resume pushes the launch-closed code, which the following step prints.
        cloud.continueRunObject();
        cloudStep(frame, cloud, "slot1 picked on that screen, then resumed; auto end "
                + ((frame.runtime.app.hdr2Options & Frame.AUTO_END) != 0), -1);

        // This object has no icons, and it shares the runtime and client with the first.
        CRunGPGCloud other = frame.create(new CRunGPGCloud(), Frame.cloudData());
        // Both saves are started before any settle, so both opens happen before either commit.
        cloud.action(CRunGPGCloud.ACTSAVEGAME, new CActExtension("duel", "first device", 30, "none", "version A"));
        other.action(CRunGPGCloud.ACTSAVEGAME, new CActExtension("duel", "second device", 45, "none", "version B"));
        cloudStep(frame, cloud, "first save of duel", -1);
        cloudStep(frame, other, "second save of duel, opened before the first committed: kept as a conflict", -1);
        cloudStep(frame, cloud, "load duel: the open meets the conflict, error 1004 while the chooser is up", CRunGPGCloud.ACTLOADGAME, "duel", "Loading duel");
        // Row 1 is the second object's version B.
        Intent answer = frame.pickInChooser(cloud, 1);
        System.out.println("   chooser picked " + answer.getParcelableExtra("snapshotmeta") + " for "
                + answer.getStringExtra("conflictId"));
        cloudStep(frame, cloud, "conflict resolved, version B kept and loaded", -1);
    }

    /** Runs the action (none for -1) with its parameters, lets its tasks finish, and prints what it pushed. */
    private static void cloudStep(Frame frame, CRunExtension cloud, String step, int action, Object... params)
    {
        // An action of -1 runs nothing; the step still settles and prints.
        if (action >= 0)
            cloud.action(action, new CActExtension(params));
        frame.settle();
        System.out.println("-- " + step);
        // The cloud constants are used for any object passed in, so this fits the cloud-save
        // object only.
        System.out.println("   codes pushed: " + cloud.ho.pushedEvents + ", error " + cloud.expression(CRunGPGCloud.EXPERROR)
                + " " + cloud.expression(CRunGPGCloud.EXPERRORSTR) + ", data " + cloud.expression(CRunGPGCloud.EXPSNAPSHOT));
        cloud.ho.pushedEvents.clear();
    }

    private static int[] filled(int count, int color)
    {
        int[] pixels = new int[count];
        Arrays.fill(pixels, color);
        return pixels;
    }
}
