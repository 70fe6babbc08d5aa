/*
 * Connects the runtime's actions, conditions and expressions to the one shared MFIronSource
 * object, which drives the IronSource SDK. createRunObject reads the saved flags and app key from
 * the object's data and hands them to MFIronSource, which sets up the SDK in the background and
 * later reports SDK events by pushing condition codes back to this object's ho. Each condition
 * method simply returns true, so a condition holds whenever the runtime evaluates it with a code
 * that MFIronSource pushed. Actions and expressions forward to the shared object and read the
 * error, credit and placement fields its callbacks store.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import com.ironsource.mediationsdk.integration.IntegrationHelper;

public class CRunIronSource extends CRunExtension
{
    /**
     * Bits of dwFlags as read from the object's data; this class tests only FLG_INTER, to gate
     * actLoadInt, while MFIronSource tests all three on the same word to choose which ad units to
     * start.
     */
    private static final int FLG_INTER                  = 0x10000;
    private static final int FLG_VIDEO                  = 0x20000;
    private static final int FLG_OFFER                  = 0x40000;

    /**
     * SDK app key from the object's data, with CR, LF and spaces removed before it is passed on.
     */
    private String appKey;
    private int dwFlags;
    /**
     * These numbers are the indexes the runtime passes to action, condition and expression. Each
     * CND value also equals the code MFIronSource pushes for that event, so renumbering one side
     * without the other makes the wrong condition fire.
     */
    public static final int ACTLOADINT = 0;
    public static final int ACTSHOWINT = 1;
    public static final int ACTSHOWVIDEO = 2;
    public static final int ACTSHOWOFFERS = 3;
    public static final int ACTREADCREDITS = 4;
    public static final int ACTCHECKINTG = 5;
    public static final int CNDINTOPEN = 4;
    public static final int CNDINTCLOSE = 5;
    public static final int CNDINTOK = 0;
    public static final int CNDINTFAIL = 1;
    public static final int CNDINTREADY = 2;
    public static final int CNDINTLOADFAIL = 3;
    public static final int CNDINTSHOWOK = 6;
    public static final int CNDINTSHOWFAIL = 7;
    public static final int CNDINTCLICKED = 8;
    public static final int CNDVIDOK = 9;
    public static final int CNDVIDFAIL = 10;
    public static final int CNDVIDREADY = 11;
    public static final int CNDVIDLOADFAIL = 12;
    public static final int CNDVIDOPEN = 13;
    public static final int CNDVIDCLOSE = 14;
    public static final int CNDVIDSTART = 15;
    public static final int CNDVIDEND = 16;
    public static final int CNDVIDCHANGE = 17;
    public static final int CNDVIDSHOWFAIL = 18;
    public static final int CNDVIDREWARD = 19;
    public static final int CNDOFFERWALLOK = 20;
    public static final int CNDOFFERWALLFAIL = 21;
    public static final int CNDOFFERWALLSHOWOK = 22;
    public static final int CNDOFFERWALLSHOWFAIL = 23;
    public static final int CNDOFFERCREDITED = 24;
    public static final int CNDOFFERFAILCREDIT = 25;
    public static final int CNDOFFERCLOSE = 26;
    public static final int CNDONRESUME = 27;
    public static final int CNDOFFERAVAILABLE = 28;
    /**
     * One past the highest condition code (CNDOFFERAVAILABLE = 28), so codes 0 through 28 give 29
     * conditions.
     */
    public static final int CND_LAST = 29;
    public static final int EXPERROR = 0;
    public static final int EXPERRORSTRING = 1;
    public static final int EXPPLACEMENTNAME = 2;
    public static final int EXPPLACEMENTAMOUNT = 3;
    public static final int EXPVIDAVAILABLE = 4;
    public static final int EXPINTAVAILABLE = 5;
    public static final int EXPOFFERWALLCREDIT = 6;
    /**
     * Per-object reference to the process-wide singleton; it stays null until createRunObject
     * runs, and most actions and expressions check it before use.
     */
    private MFIronSource ironSource;
    /**
     * One CValue reused by every expression, so each call overwrites the value the previous one
     * returned; the caller must read it before evaluating the next expression.
     */
    private CValue expRet = new CValue(0);

    @Override
    public int getNumberOfConditions()
    {
    	return CND_LAST;
    }
 	@Override
   	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
    {
		// Set before any read so that the readString call below uses it.
		file.bUnicode = true;
    	// The four shorts and the int after dwFlags are read only to move past them; the read
    	// order must match the stored layout, or dwFlags and appKey would be taken from the wrong
    	// offsets.
    	file.readShort();
    	file.readShort();
    	file.readShort();
    	file.readShort();

   		dwFlags = file.readInt();
   		file.readInt();

   		// The key is read with the argument 24 and then stripped, so a stored value such as "ab
   		// cd\r\n" becomes "abcd".
   		appKey = file.readString(24);
   		// Remove newline and spaces!
   		appKey = appKey.replaceAll("[\\r\\n ]", "");

   		// Create the shared instance on first use, otherwise just reconnect it
		if(ironSource==null){
			ironSource = MFIronSource.getInstance();
			// MMFRuntime.inst serves as the Activity and ho as the event target. Setup finishes
			// asynchronously, after the advertiser id has been fetched, so ad calls made right
			// after creation can reach the SDK before IronSource.init has run.
			ironSource.initIronSource(MMFRuntime.inst, ho, appKey, dwFlags);
		} else
			ironSource.setConnectionTo(ho);
		return false;								// No errors
    }
 	@Override
 	public void destroyRunObject(boolean bFast)
	{
	}

    /**
     * Each call asks the SDK directly which units are ready and pushes CNDINTREADY, CNDVIDREADY or
     * CNDOFFERAVAILABLE for each one that is; the return value is the base class's REFLAG_ONESHOT.
     */
    public int handleRunObject()
    {
        if( ironSource != null )
           ironSource.refreshReadyEvents();
        return REFLAG_ONESHOT;
    }
    /**
     * The runtime's pause and resume are passed to the SDK's onPause and onResume with the stored
     * Activity.
     */
    public void pauseRunObject()
	{
		if(ironSource!=null)
            ironSource.pause();
	}
    public void continueRunObject()
	{
		if(ironSource!=null)
            ironSource.resume();
	}

    /**
     * Every listed code maps to a method returning true; any other number returns false.
     */
    public boolean condition(int num, CCndExtension cnd)
    {
        switch (num)
        {
            case CNDINTOK: return cndIntOk(cnd);
            case CNDINTFAIL: return cndIntFail(cnd);
            case CNDINTREADY: return cndIntReady(cnd);
            case CNDINTLOADFAIL: return cndIntLoadFail(cnd);
            case CNDINTOPEN: return cndIntOpen(cnd);
            case CNDINTCLOSE: return cndIntClose(cnd);
            case CNDINTSHOWOK: return cndIntShowOk(cnd);
            case CNDINTSHOWFAIL: return cndIntShowFail(cnd);
            case CNDINTCLICKED: return cndIntClicked(cnd);
            case CNDVIDOK:  return cndVidOk(cnd);
            case CNDVIDFAIL: return cndVidFail(cnd);
            case CNDVIDREADY: return cndVidReady(cnd);
            case CNDVIDLOADFAIL: return cndVidLoadFail(cnd);
            case CNDVIDOPEN: return cndVidOpen(cnd);
            case CNDVIDCLOSE: return cndVidClose(cnd);
            case CNDVIDSTART: return cndVidStart(cnd);
            case CNDVIDEND: return cndVidEnd(cnd);
            case CNDVIDCHANGE: return cndVidChange(cnd);
            case CNDVIDSHOWFAIL: return cndVidShowFail(cnd);
            case CNDVIDREWARD: return cndVidReward(cnd);
            case CNDOFFERWALLOK: return cndOfferWallOk(cnd);
            case CNDOFFERWALLFAIL: return cndOfferWallFail(cnd);
            case CNDOFFERWALLSHOWOK: return cndOfferWallShowOk(cnd);
            case CNDOFFERWALLSHOWFAIL: return cndOfferWallShowFail(cnd);
            case CNDOFFERCREDITED: return cndOfferCredited(cnd);
            case CNDOFFERFAILCREDIT: return cndOfferFailCredit(cnd);
            case CNDOFFERCLOSE: return cndOfferClose(cnd);
            case CNDONRESUME: return cndOnResume(cnd);
            case CNDOFFERAVAILABLE: return cndOfferAvailable(cnd);
        }
        return false;
    }

    /**
     * Unknown numbers are ignored. Every action does nothing while ironSource is null, and loading
     * an interstitial also requires FLG_INTER in dwFlags; the show and credit actions are not
     * gated by flags.
     */
    public void action(int num, CActExtension act)
    {
        switch (num)
        {
            case ACTLOADINT: actLoadInt(act); break;
            case ACTSHOWINT: actShowInt(act); break;
            case ACTSHOWVIDEO: actShowVideo(act); break;
            case ACTSHOWOFFERS: actShowOffers(act); break;
            case ACTREADCREDITS: actReadCredits(act); break;
            case ACTCHECKINTG: actCheckIntegration(act); break;
        }
    }

    /**
     * Unknown numbers return null instead of expRet.
     */
    public CValue expression(int num)
    {
        switch (num)
        {
            case EXPERROR: return expError();
            case EXPERRORSTRING: return expErrorString();
            case EXPPLACEMENTNAME: return expPlacementName();
            case EXPPLACEMENTAMOUNT: return expPlacementAmount();
            case EXPVIDAVAILABLE: return expVidAvailable();
            case EXPINTAVAILABLE: return expIntAvailable();
            case EXPOFFERWALLCREDIT: return expOfferWallCredit();
        }
        return null;
    }

    // --------------------------
    // ACTIONS
    // --------------------------
    private void actLoadInt(CActExtension act) {if(ironSource!=null &&(dwFlags & FLG_INTER)!=0) ironSource.loadInterstitial();}
    private void actShowInt(CActExtension act) {if(ironSource!=null) ironSource.showInterstitial();}
    private void actShowVideo(CActExtension act) {if(ironSource!=null) ironSource.showRewardedVideo();}
    private void actShowOffers(CActExtension act){if(ironSource!=null) ironSource.showOfferwall();}
    private void actReadCredits(CActExtension act){if(ironSource!=null) ironSource.getOfferwallCredits();}
    /**
     * Calls the SDK's integration check on the runtime Activity; it only needs ironSource to exist
     * as a guard and does not use it.
     */
    private void actCheckIntegration(CActExtension act) {if(ironSource!=null) IntegrationHelper.validateIntegration(MMFRuntime.inst);}

    // --------------------------
    // EXPRESSIONS
    // --------------------------
    private CValue expError() {
        // nError keeps the code from the most recent failing callback, or 11 if IronSource.init
        // threw; it is 0 when ironSource is null.
        if(ironSource!=null) expRet.forceInt(ironSource.nError);
        else expRet.forceInt(0);
        return expRet;
    }
    /**
     * Returns the message stored next to nError by the same callback, or an empty string when
     * ironSource is null.
     */
    private CValue expErrorString()
    {	if(ironSource!=null) expRet.forceString(ironSource.szError);
    	else expRet.forceString("");
        return expRet;
    }
    /**
     * mPlacement is set by onRewardedVideoAdRewarded, so the name is empty until a rewarded video
     * has paid out and then holds the latest reward's name.
     */
    private CValue expPlacementName(){
        if(ironSource.mPlacement!=null) {
            expRet.forceString(ironSource.mPlacement.getRewardName());
        }
        else expRet.forceString("");
        return expRet;
    }
    /**
     * The amount comes from the same latest rewarded placement; it is 0 before any reward.
     */
    private CValue expPlacementAmount(){
        if(ironSource.mPlacement!=null) {
            expRet.forceInt(ironSource.mPlacement.getRewardAmount());
        }
        else expRet.forceInt(0);
        return expRet;
    }
    /**
     * Queries the SDK on each call and maps true to 1 and false to 0.
     */
    private CValue expVidAvailable() {
        if(ironSource!=null) expRet.forceInt(ironSource.isRewardedVideoAvailable() ? 1 : 0);
        else expRet.forceInt(0);
        return expRet;
    }
    /**
     * Same 1 or 0 mapping for the SDK's interstitial ready state.
     */
    private CValue expIntAvailable() {
        if(ironSource!=null) expRet.forceInt(ironSource.isInterstitialReady() ? 1 : 0);
        else expRet.forceInt(0);
        return expRet;
    }
    private CValue expOfferWallCredit() {
        if(ironSource!=null){
            // The request does not write nCredits itself; the value returned is whatever the
            // latest onOfferwallAdCredited stored, and it is 0 before any credit arrives.
            ironSource.getOfferwallCredits();
            expRet.forceInt(ironSource.nCredits);
        }
        else expRet.forceInt(0);
        return expRet;
    }

    // --------------------------
    // CONDITIONS
    // --------------------------
    private boolean cndIntOk(CCndExtension cnd) {
        // All condition methods return true unconditionally, so which condition fires depends only
        // on the code MFIronSource pushes.
        return true;
    }
    private boolean cndIntFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntReady(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntLoadFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntOpen(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntClose(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntShowOk(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntShowFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndIntClicked(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidOk(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidReady(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidLoadFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidOpen(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidClose(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidStart(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidEnd(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidChange(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidShowFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndVidReward(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferWallOk(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferWallFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferWallShowOk(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferWallShowFail(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferCredited(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferFailCredit(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferClose(CCndExtension cnd) {
        return true;
    }
    private boolean cndOnResume(CCndExtension cnd) {
        return true;
    }
    private boolean cndOfferAvailable(CCndExtension cnd) {
        return true;
    }
}
