/*
 * Holds the single process-wide bridge to the IronSource SDK and acts as its listener for rewarded
 * video, offerwall and interstitial events. initIronSource stores the Activity, the target object
 * and the flags, then runs an AsyncTask that fetches the advertiser id in the background; on
 * completion it registers listeners and calls IronSource.init for the units selected by the flags.
 * Each SDK callback stores its data (error code and message, credits, reward placement) in public
 * fields and pushes a condition code to the current target through pushEvent. initIronSource must
 * run before any callback, since pushEvent dereferences ho.
 */
package Extensions;

import Objects.CExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.SSAFactory;

public class MFIronSource implements RewardedVideoListener, OfferwallListener, InterstitialListener {

    /**
     * These codes must stay equal to CRunIronSource's CND constants, because pushEvent hands them
     * unchanged to the object whose condition switch dispatches on them.
     */
    private static final int CNDVIDOPEN         = 13;
    private static final int CNDVIDCLOSE        = 14;
    private static final int CNDVIDSTART  		= 15;
    private static final int CNDVIDEND  		= 16;
    private static final int CNDVIDCHANGE  		= 17;
    private static final int CNDVIDSHOWFAIL  	= 18;
    private static final int CNDVIDREWARD  		= 19;
    private static final int CNDOFFERWALLOK  	= 20;
    private static final int CNDOFFERWALLFAIL   = 21;
    private static final int CNDOFFERWALLSHOWOK = 22;
    private static final int CNDOFFERWALLSHOWFAIL = 23;
    private static final int CNDVIDREADY        = 11;
    private static final int CNDVIDLOADFAIL     = 12;
    private static final int CNDINTCLICKED      = 8;
    private static final int CNDINTREADY        = 2;
    private static final int CNDINTLOADFAIL     = 3;
    private static final int CNDINTOPEN         = 4;
    private static final int CNDINTCLOSE        = 5;
    private static final int CNDINTSHOWOK       = 6;
    private static final int CNDINTSHOWFAIL     = 7;

    private static final int CNDONRESUME 		= 27;
    private static final int CNDOFFERAVAILABLE  = 28;
    private static final int CNDOFFERCREDITED  	= 24;
    private static final int CNDOFFERFAILCREDIT = 25;
    private static final int CNDOFFERCLOSE      = 26;


    /**
     * Same flag bits as CRunIronSource; each one set adds the matching ad unit to the SDK init
     * call.
     */
    private static final int FLG_INTER 			= 0x10000;
    private static final int FLG_VIDEO 			= 0x20000;
    private static final int FLG_OFFER 			= 0x40000;
    /**
     * Low bit of the flags, tested only to report app start before the units are configured.
     */
    private static final int FLG_TRACK 			= 1;

	/**
	 * Created eagerly when the class loads and shared by every object that calls getInstance.
	 */
	private static MFIronSource instance = new MFIronSource();

	public static MFIronSource getInstance(){return instance;}

    private final String TAG = "MFIronSource";
    /**
     * User id sent to the SDK when the advertiser id comes back empty.
     */
    private final String FALLBACK_USER_ID = "userId";
    private boolean bInit;
    private Activity activity;
    private CExtension ho;
    private Context context;
    /**
     * Overwritten by initIronSource before the background task reads it.
     */
    private String APP_KEY = "4ea90fad";
    private String user_id = "user_id";
	/**
	 * Rebuilt on each init so that its length equals the number of unit flags set.
	 */
	private IronSource.AD_UNIT[] adUnits = null;


	/**
	 * Public fields read by CRunIronSource's expressions; nError and szError are overwritten by
	 * every failing callback, so they describe only the latest failure.
	 */
	public int val_Ret;
	public String szError = "";
	private int flag;
	public int nError;
	/**
	 * Set together by onOfferwallAdCredited from its three arguments.
	 */
	public int nCredits;
	public int totalCredits;
	public boolean flagCredits;

	/**
	 * Latest placement passed to onRewardedVideoAdRewarded; it stays null until the first reward.
	 */
	public Placement mPlacement;

    /**
     * Each is set by the first availability or ready callback for its unit.
     */
    private boolean videoWasInitialized;
    private boolean offerWallWasInitialized;
    private boolean interstitialWasInitialized;

	// Prevent objects created using constructor
	private MFIronSource(){
	}
	
	/**
	 * Fields are stored before the task starts, because onPostExecute reads APP_KEY and flag, and
	 * the private init later uses activity and context. bInit stays false until IronSource.init
	 * returns without throwing.
	 */
	public void initIronSource(Activity a,CExtension h,String appKey,int flgs) {
        activity = a;
        context = h.getControlsContext();
        ho = h;
        APP_KEY = appKey;
        flag = flgs;
        bInit = false;
        startIronSourceInitTask();
    }

    /**
     * Only redirects where later events are pushed; the SDK setup is left as it is.
     */
    public void setConnectionTo(CExtension h){
        ho = h;
    }

    /**
     * The advertiser id lookup runs in doInBackground, off the UI thread, while onPostExecute runs
     * on the UI thread and passes the result into the SDK setup.
     */
    private void startIronSourceInitTask()
    {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(context);
            }

            @Override
            protected void onPostExecute(String idfa)
            {
                // An empty id is replaced with FALLBACK_USER_ID, so the SDK always receives a
                // non-empty user id.
                if(idfa.isEmpty())
                    idfa = FALLBACK_USER_ID;
                user_id = idfa;
                initIronSource(APP_KEY,user_id, flag);
            }
        }.execute();
    }


    private void initIronSource(String appKey,String userID,int flgs)
    {
		// The advertiser report is sent before any listener is registered.
		if((flgs & FLG_TRACK)!=0)
			SSAFactory.getAdvertiserInstance().reportAppStarted(context);

        // cnt counts the selected units to size the array, and sw encodes them as video 1,
        // offerwall 2, interstitial 4. For example, FLG_VIDEO with FLG_INTER gives cnt 2 and sw 5.
        int cnt = 0;
        int sw = 0;

        if((flgs & FLG_VIDEO)!=0){
            IronSource.setRewardedVideoListener(this);
            cnt++;
            sw+=1;
        }
        if((flgs & FLG_OFFER)!=0){
            IronSource.setOfferwallListener(this);
            cnt++;
            sw+=2;
            // Set before IronSource.init, alongside registering this object as the offerwall
            // listener.
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        }
        if((flgs & FLG_INTER)!=0) {
            IronSource.setInterstitialListener(this);
            cnt++;
            sw+=4;
        }

        // With no unit flag set, cnt and sw are both 0, no case matches, and init receives an
        // empty array.
        adUnits = new IronSource.AD_UNIT[cnt];

        // Each case fills units in the fixed order video, offerwall, interstitial; cnt equals the
        // number of set bits in sw, so the array is exactly filled. For example, sw 5 gives
        // REWARDED_VIDEO then INTERSTITIAL.
        switch(sw){
            case 1:
                adUnits[0] = IronSource.AD_UNIT.REWARDED_VIDEO;
                break;
            case 2:
                adUnits[0] = IronSource.AD_UNIT.OFFERWALL;
                break;
            case 3:
                adUnits[0] = IronSource.AD_UNIT.REWARDED_VIDEO;
                adUnits[1] = IronSource.AD_UNIT.OFFERWALL;
                break;
            case 4:
                adUnits[0] = IronSource.AD_UNIT.INTERSTITIAL;
                break;
            case 5:
                adUnits[0] = IronSource.AD_UNIT.REWARDED_VIDEO;
                adUnits[1] = IronSource.AD_UNIT.INTERSTITIAL;
                break;
            case 6:
                adUnits[0] = IronSource.AD_UNIT.OFFERWALL;
                adUnits[1] = IronSource.AD_UNIT.INTERSTITIAL;
                break;
            case 7:
                adUnits[0] = IronSource.AD_UNIT.REWARDED_VIDEO;
                adUnits[1] = IronSource.AD_UNIT.OFFERWALL;
                adUnits[2] = IronSource.AD_UNIT.INTERSTITIAL;
                break;
        }

		// If init throws, bInit stays false and the error fields get code 11 and the exception's
		// message, which the error expressions then return.
		try {
			IronSource.setUserId(userID);
			IronSource.init(activity, appKey, adUnits );
			bInit = true;
		} catch (Exception e) {
			nError = 11;
			szError = e.getMessage();
		}
    }

	/**
	 * Both forward to the SDK with the Activity stored at init.
	 */
	public void resume()
	{
		IronSource.onResume(activity);
	}
	public void pause()
	{
		IronSource.onPause(activity);
	}

    /**
     * These wrappers call the SDK's static methods directly; they do not check bInit or the flags.
     */
    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public void showInterstitial() {
        IronSource.showInterstitial();
    }

    public boolean isInterstitialReady() {
        return IronSource.isInterstitialReady();
    }

    public boolean isRewardedVideoAvailable()
    {
        return IronSource.isRewardedVideoAvailable();
    }

	public void showRewardedVideo() {
		IronSource.showRewardedVideo();
	}

    public void showOfferwall() {
        IronSource.showOfferwall();
    }

    /**
     * Results come back through onOfferwallAdCredited or onGetOfferwallCreditsFailed, which store
     * the numbers or the error and push their codes.
     */
    public void getOfferwallCredits() {
		IronSource.getOfferwallCredits();
    }

	public void readCredits()
	{
		IronSource.getRewardedVideoPlacementInfo("");
	}

    /**
     * No state is kept between calls, so while a unit stays ready its code is pushed again on
     * every call. For example, with an interstitial and a video ready but no offerwall, codes 2
     * and 11 are pushed.
     */
    public void refreshReadyEvents()
    {
		if(IronSource.isInterstitialReady())
			pushEvent(CNDINTREADY);
		if(IronSource.isRewardedVideoAvailable())
			pushEvent(CNDVIDREADY);
		if(IronSource.isOfferwallAvailable())
			pushEvent(CNDOFFERAVAILABLE);
	}

	@Override
	public void onRewardedVideoAdOpened() {
        pushEvent(CNDVIDOPEN);
	}

	@Override
	public void onRewardedVideoAdClosed() {

        pushEvent(CNDVIDCLOSE);
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		// Pushed whether the video became available or unavailable; the current state is read
		// through isRewardedVideoAvailable.
		pushEvent(CNDVIDCHANGE);
		videoWasInitialized = true;
	}

	@Override
	public void onRewardedVideoAdStarted() {
        pushEvent(CNDVIDSTART);
	}

	@Override
	public void onRewardedVideoAdEnded() {
        pushEvent(CNDVIDEND);
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		// Stored before the push so that conditions handling the reward can read the placement's
		// name and amount.
		mPlacement = placement;
        pushEvent(CNDVIDREWARD);
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		// The error fields are filled before pushing, so the show-fail condition sees this
		// failure's code and message.
		nError = ironSourceError.getErrorCode();
		szError = ironSourceError.getErrorMessage();
		pushEvent(CNDVIDSHOWFAIL);
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {

	}

	@Override
	public void onOfferwallAvailable(boolean available) {
		offerWallWasInitialized = true;
        pushEvent(CNDOFFERAVAILABLE);
	}

	@Override
	public void onOfferwallOpened() {
        pushEvent(CNDOFFERWALLSHOWOK);
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError ironSourceError) {
		nError = ironSourceError.getErrorCode();
		szError = ironSourceError.getErrorMessage();
        pushEvent(CNDOFFERWALLSHOWFAIL);
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		nCredits = credits;
		this.totalCredits = totalCredits;
		flagCredits = totalCreditsFlag;
        pushEvent(CNDOFFERCREDITED);
		// True is returned to the SDK to acknowledge that these credits were received.
		return true;
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
		nError = ironSourceError.getErrorCode();
		szError = ironSourceError.getErrorMessage();
		pushEvent(CNDOFFERFAILCREDIT);
	}

	@Override
	public void onOfferwallClosed() {
        pushEvent(CNDOFFERCLOSE);
	}

	@Override
	public void onInterstitialAdClicked() {
        pushEvent(CNDINTCLICKED);
	}

	@Override
	public void onInterstitialAdReady() {
		interstitialWasInitialized = true;
        pushEvent(CNDINTREADY);
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
		nError = ironSourceError.getErrorCode();
		szError = ironSourceError.getErrorMessage();
		pushEvent(CNDINTLOADFAIL);
	}

	@Override
	public void onInterstitialAdOpened() {
		pushEvent(CNDINTOPEN);
	}

	@Override
	public void onInterstitialAdClosed() {
		pushEvent(CNDINTCLOSE);
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		pushEvent(CNDINTSHOWOK);
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
		nError = ironSourceError.getErrorCode();
		szError = ironSourceError.getErrorMessage();
		pushEvent(CNDINTSHOWFAIL);
	}

	/**
	 * Builds a dialog with an ok button that only dismisses it; it cannot be cancelled any other
	 * way, and it is owned by the stored Activity.
	 */
	public void showRewardDialog(Placement placement) {
		final AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle("");
		// An amount of 5 with the name "coins" gives " 5 coins".
		String rewardMsg = " " + placement.getRewardAmount() + " " + placement.getRewardName();
		builder.setMessage(rewardMsg);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();
	}

    /**
     * ho must already be set by initIronSource or setConnectionTo.
     */
    private void pushEvent(int code)
    {
        // When the run header's rh2PauseCompteur is nonzero, the code is delivered through
        // activityEvent; otherwise it goes through pushEvent. In both cases the parameter is 0.
        if(ho.hoAdRunHeader.rh2PauseCompteur!=0)
            ho.activityEvent(code, 0);
        else
            ho.pushEvent(code, 0);
    }

}
