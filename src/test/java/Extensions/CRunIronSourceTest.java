/*
 * Checks the ads object in three ways: through the calls it makes into the ads SDK, read back in
 * order from the log entries under the IronSource tag, through the codes it pushes, and through
 * its expressions. create() settles the object's start-up work and then drops the codes pushed
 * during it, so each test sees only the codes from its own actions. Most actions take no
 * parameters and finish without settling.
 */
package Extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;

import android.app.AlertDialog;

import host.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CRunIronSourceTest
{
    private final Frame frame = new Frame();

    private CRunIronSource create(int flags, String key)
    {
        // The flags and the key go into the stored data, which the object reads at creation.
        CRunIronSource ads = frame.create(new CRunIronSource(), Frame.adsData(flags, key));
        frame.settle();
        ads.ho.pushedEvents.clear();
        return ads;
    }

    private static List<String> sdkCalls()
    {
        List<String> calls = new ArrayList<String>();
        // Messages are collected in the order they were logged, so a test can compare whole call
        // sequences.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource"))
            calls.add(item.msg);
        return calls;
    }

    private static void run(CRunIronSource ads, int action)
    {
        ads.action(action, new CActExtension());
    }

    @Test
    public void createStripsTheKeyAndInitsTheUnitsInOrderWithTheFallbackUserId()
    {
        // The expected key shows that spaces, CR and LF are removed while the tab is kept, and the
        // units are always started in the order video, offerwall, interstitial, whatever order the
        // flags come in.
        create(Frame.FLG_INTER | Frame.FLG_OFFER | Frame.FLG_VIDEO | Frame.FLG_TRACK, " ab\r\n12 cd\t");
        assertEquals(Arrays.asList("getAdvertiserId", "reportAppStarted com.bravidex.linearquestbattleidlerpg",
                "setUserId userId", "init ab12cd\t [REWARDED_VIDEO, OFFERWALL, INTERSTITIAL]"), sdkCalls());

        // Clearing the log lets the second object's calls be compared on their own.
        ShadowLog.clear();
        create(Frame.FLG_INTER | Frame.FLG_OFFER, "key");
        // Without FLG_TRACK there is no reportAppStarted, and without FLG_VIDEO the video unit is
        // not started.
        assertEquals(Arrays.asList("getAdvertiserId", "setUserId userId", "init key [OFFERWALL, INTERSTITIAL]"), sdkCalls());
    }

    @Test
    public void anInitThatThrowsLeavesError11AndItsMessage()
    {
        // A key made only of blanks strips to empty, and the failed init leaves error 11 with its
        // message.
        CRunIronSource ads = create(Frame.FLG_VIDEO, " \r\n ");
        assertEquals(11, ads.expression(CRunIronSource.EXPERROR).getInt());
        assertEquals("Init failed: the app key is empty", ads.expression(CRunIronSource.EXPERRORSTRING).getString());
    }

    @Test
    public void actionsReachTheSdkAndItsCallbacksPushTheirCodes()
    {
        CRunIronSource ads = create(Frame.FLG_INTER | Frame.FLG_OFFER | Frame.FLG_VIDEO, "key");
        run(ads, CRunIronSource.ACTLOADINT);
        run(ads, CRunIronSource.ACTSHOWINT);
        run(ads, CRunIronSource.ACTSHOWVIDEO);
        run(ads, CRunIronSource.ACTSHOWOFFERS);
        run(ads, CRunIronSource.ACTREADCREDITS);
        run(ads, CRunIronSource.ACTCHECKINTG);
        // Each show pushes its open, success and close codes in turn; the credits read adds
        // CNDOFFERCREDITED, and the integration check pushes nothing but writes its log entry.
        assertEquals(Arrays.asList(CRunIronSource.CNDINTREADY,
                CRunIronSource.CNDINTOPEN, CRunIronSource.CNDINTSHOWOK, CRunIronSource.CNDINTCLOSE,
                CRunIronSource.CNDVIDOPEN, CRunIronSource.CNDVIDSTART, CRunIronSource.CNDVIDEND,
                CRunIronSource.CNDVIDREWARD, CRunIronSource.CNDVIDCLOSE,
                CRunIronSource.CNDOFFERWALLSHOWOK, CRunIronSource.CNDOFFERCLOSE, CRunIronSource.CNDOFFERCREDITED),
                ads.ho.pushedEvents);
        assertTrue(sdkCalls().contains("validateIntegration com.bravidex.linearquestbattleidlerpg: VERIFIED"));
        // Conditions report the credited state, and CND_LAST gives false.
        assertTrue(ads.condition(CRunIronSource.CNDOFFERCREDITED, null));
        assertFalse(ads.condition(CRunIronSource.CND_LAST, null));

        ads.ho.pushedEvents.clear();
        run(ads, CRunIronSource.ACTREADCREDITS);
        assertTrue("credits taken are not sent again", ads.ho.pushedEvents.isEmpty());
    }

    @Test
    public void expressionsGiveTheRewardAvailabilityAndCredits()
    {
        CRunIronSource ads = create(Frame.FLG_INTER | Frame.FLG_OFFER | Frame.FLG_VIDEO, "key");
        ads.expression(CRunIronSource.EXPOFFERWALLCREDIT); // takes what earlier shows left
        run(ads, CRunIronSource.ACTSHOWVIDEO);
        run(ads, CRunIronSource.ACTSHOWOFFERS);
        // The placement comes from the rewarded video just shown: name Coins, amount 10.
        assertEquals("Coins", ads.expression(CRunIronSource.EXPPLACEMENTNAME).getString());
        assertEquals(10, ads.expression(CRunIronSource.EXPPLACEMENTAMOUNT).getInt());
        assertEquals(1, ads.expression(CRunIronSource.EXPVIDAVAILABLE).getInt());
        // The interstitial shows as unavailable until ACTLOADINT has run.
        assertEquals(0, ads.expression(CRunIronSource.EXPINTAVAILABLE).getInt());
        // The offerwall show leaves 5 credits, because the earlier read cleared anything left from
        // start-up.
        assertEquals(5, ads.expression(CRunIronSource.EXPOFFERWALLCREDIT).getInt());
        run(ads, CRunIronSource.ACTLOADINT);
        assertEquals(1, ads.expression(CRunIronSource.EXPINTAVAILABLE).getInt());
    }

    @Test
    public void aShowWithNothingToShowPushesItsFailureAndLeavesTheSdkError()
    {
        CRunIronSource ads = create(Frame.FLG_INTER, "key");
        // Showing without a load pushes only the failure code and leaves the SDK's error 509 with
        // its message.
        run(ads, CRunIronSource.ACTSHOWINT);
        assertEquals(Arrays.asList(CRunIronSource.CNDINTSHOWFAIL), ads.ho.pushedEvents);
        assertEquals(509, ads.expression(CRunIronSource.EXPERROR).getInt());
        assertEquals("No ads to show for INTERSTITIAL", ads.expression(CRunIronSource.EXPERRORSTRING).getString());
    }

    @Test
    public void loadInterstitialWithoutItsFlagAsksTheSdkForNothing()
    {
        CRunIronSource ads = create(Frame.FLG_VIDEO, "key");
        run(ads, CRunIronSource.ACTLOADINT);
        // Without FLG_INTER the load action never calls the SDK, and the unit stays unavailable.
        assertFalse(sdkCalls().contains("loadInterstitial"));
        assertEquals(0, ads.expression(CRunIronSource.EXPINTAVAILABLE).getInt());
    }

    @Test
    public void codesGoThroughActivityEventWhilePausedAndHandleRunObjectPushesReadyCodes()
    {
        CRunIronSource ads = create(Frame.FLG_INTER | Frame.FLG_VIDEO | Frame.FLG_OFFER, "key");
        // While rh2PauseCompteur is not zero, codes go to activityEvents instead of being pushed.
        frame.rh.rh2PauseCompteur = 1;
        run(ads, CRunIronSource.ACTLOADINT);
        assertEquals(Arrays.asList(CRunIronSource.CNDINTREADY), ads.ho.activityEvents);
        assertTrue(ads.ho.pushedEvents.isEmpty());

        frame.rh.rh2PauseCompteur = 0;
        // With the pause count back at 0, handleRunObject pushes a ready code for each flagged
        // unit in the order interstitial, video, offerwall.
        ads.handleRunObject();
        assertEquals(Arrays.asList(CRunIronSource.CNDINTREADY, CRunIronSource.CNDVIDREADY, CRunIronSource.CNDOFFERAVAILABLE),
                ads.ho.pushedEvents);
    }

    @Test
    public void pauseAndResumeReachTheSdkLifecycle()
    {
        CRunIronSource ads = create(Frame.FLG_VIDEO, "key");
        ads.pauseRunObject();
        ads.continueRunObject();
        List<String> calls = sdkCalls();
        // Only the last two calls are compared, because creation logged earlier ones.
        assertEquals(Arrays.asList("onPause", "onResume"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void theRewardDialogShowsTheAmountAndName()
    {
        CRunIronSource ads = create(Frame.FLG_VIDEO, "key");
        run(ads, CRunIronSource.ACTSHOWVIDEO);
        // The dialog is shown for the placement left by the video.
        MFIronSource.getInstance().showRewardDialog(MFIronSource.getInstance().mPlacement);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message starts with a space before the amount and the name.
        assertEquals(" 10 Coins", shadowOf(dialog).getMessage().toString());
        assertEquals("ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
