/*
 * Connects a runtime extension object to Google Play Games saved-game snapshots, so it can list,
 * load, save and delete them and show the platform's snapshot picker. Actions store their
 * parameters in shared fields such as currentSaveName, SaveData, description, timePlayed and
 * imageType, then start AsyncTask work or result callbacks. When that work finishes, it runs on
 * the UI thread, sets nError and Error, and calls ho.pushEvent with a condition ID whose handler
 * returns true. A snapshot conflict starts SelectSnapshotActivity, and its result comes back
 * through onActivityResult. There, resolveSnapshotConflict runs and then re-enters
 * onActivityResult to finish the load or save. Expressions read the cached listing in snapValues
 * and the text in SaveData.
 */
package Extensions;

import Actions.CActExtension;

import Banks.CImage;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.Log;
import Runtime.MMFRuntime;
import Runtime.SurfaceView;

import Services.CBinaryFile;
import Services.CServices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import com.clickteam.special.SelectSnapshotActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

public class CRunGPGCloud extends CRunExtension {
	//Action IDs
	public static final int ACTLOADGAME = 1,
			ACTSAVEGAME = 2,
			ACTDELETEGAME = 3,
			ACTDISPLAYUI = 4,
			ACTREADGAME = 0;

	//Condition IDs
	public static final int CNDDELETED = 3,
			CNDERROR = 5,
			CNDLAUNCHCLOSED = 4,
			CNDLOADED = 2,
			CNDREAD = 0,
			CNDSAVED = 1;

	//Expressions IDs
	public static final int EXPERROR = 0,
			EXPERRORSTR = 1,
			EXPREADSNAPSHOTQTY = 2,
			EXPSNAPSHOT = 10,
			EXPSNAPSHOTDESC = 5,
			EXPSNAPSHOTFILE = 3,
			EXPSNAPSHOTICON = 6,
			EXPSNAPSHOTLTIME = 9,
			EXPSNAPSHOTPLAYER = 7,
			EXPSNAPSHOTPLAYT = 8,
			EXPSNAPSHOTTITLE = 4;

	/**
	 * This is the fallback for the "retrycount" extra when an activity result does not carry one.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	/**
	 * loadFromSnapshot and readSnapshots share this dialog. It is built lazily and set back to
	 * null once dismissed, so the next operation builds a new one with its own message.
	 */
	ProgressDialog mLoadingDialog = null;
	/**
	 * This is true only while SuspendAutoEnd has cleared the 0x400 option bit, so RestoreAutoEnd
	 * sets the bit back only if this object cleared it.
	 */
	private boolean appEndOn = false;
	int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");

	/**
	 * These are image handles read from the object data, and ImagesNumbers is their count. A
	 * numeric imageType indexes into this array to pick a cover image.
	 */
	public short[] IconImages;
	short ImagesNumbers;

	/**
	 * These hold the count and the entries from the last successful listing. Entries are keyed 0
	 * to count-1 in listing order.
	 */
	private int SnapQty;
	private SparseArray<SnapValue> snapValues;

	/**
	 * SaveData holds the payload written by the next save, and after a load it is replaced by the
	 * loaded text.
	 */
	private String SaveData;
	private String currentSaveName;
	private String description;
	/**
	 * These hold the outcome of the last operation: 0 and empty on success, 1001 to 1004 for list,
	 * load and save failures, and 1010 or 1011 for delete failures.
	 */
	private String Error;
	private int nError;

	/**
	 * timePlayed is in milliseconds. imageType is lowercased and chooses the cover image, as
	 * explained in getScreenImage.
	 */
	private long timePlayed;
	private String imageType;

	/**
	 * Every expression reuses this one CValue, so a returned value is overwritten by the next
	 * expression call.
	 */
	private CValue expRet;

	/**
	 * This stays null if the reflective lookup fails. Each action checks for null and for a
	 * connection before using it.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * onActivityResult sets this and continueRunObject reads it and then clears it.
	 */
	private int resultActCode;

	/**
	 * These request codes tell apart the activity results handled in onActivityResult.
	 */
	private static final int RC_LIST_SAVED_GAMES = 9002,
			RC_SELECT_SNAPSHOT = 9003,
			RC_SAVE_SNAPSHOT = 9004,
			RC_LOAD_SNAPSHOT = 9005;

    /**
     * This carries the load status from onPostExecute into its Runnable, and it is reset to -1
     * after being handled.
     */
    private int finalStatus;

	public CRunGPGCloud() {
		// Sets the runtime-wide GPGCloud flag as soon as the extension object is constructed.
		MMFRuntime.GPGCloud = true;
		expRet = new CValue();
	}

	/**
	 * Loads the client holder class by name and calls its static getInstance through reflection.
	 * Any exception, including a missing class, is printed and gives null.
	 */
	GoogleApiClient instanceGoogleApiClient() {
		Class aClass = null;
		try {
			aClass = Class.forName("com.clickteam.special.CTGoogleApiClient");

			if (aClass != null) {
				return (GoogleApiClient) aClass.getDeclaredMethod("getInstance").invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getNumberOfConditions() {
		return 6;
	}

	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {

		// Skip unused header fields
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		file.readString(21);

		// The count is followed by that many image handles. The image list is loaded only when
		// there is at least one handle.
		ImagesNumbers = file.readShort();
		IconImages = new short[ImagesNumbers];

		if (ImagesNumbers > 0) {
			for (int i = 0; i < ImagesNumbers; i++) {
				IconImages[i] = file.readShort();
			}
			ho.loadImageList(IconImages);
		}

		// The client is taken once here, and every later action depends on it being non-null and
		// connected.
		mGoogleApiClient = instanceGoogleApiClient();

		Error = "";
		nError = 0;

		// The listing cache starts empty, so index expressions return an empty string until a read
		// succeeds.
		snapValues = new SparseArray<SnapValue>();

		return false;
	}

	@Override
	public void pauseRunObject() {
	}

	@Override
	public int handleRunObject() {
		return 2;
	}

	@Override
	public void destroyRunObject(boolean bFast) {
		// Drops the cached listing when the object is destroyed.
		snapValues.clear();
	}

	/**
	 * onActivityResult calls this at its end, so the automatic-end option the picker suspended
	 * comes back once any activity result arrives.
	 */
	private void RestoreAutoEnd() {
		if (appEndOn) {
			appEndOn = false;
			MMFRuntime.inst.app.hdr2Options |= 0x400;		// automatic end... Applications quits when the last frame is ended
		}
	}

	/**
	 * Clears only the 0x400 bit, and only when it was set. 0xFFFFFFFF - 0x400 is a mask with every
	 * bit but 0x400, so a value of 0x401 becomes 0x001. appEndOn then records that the bit must be
	 * restored.
	 */
	private void SuspendAutoEnd() {
		if ( appEndOn == false ) {
			if( MMFRuntime.inst.app != null && ( MMFRuntime.inst.app.hdr2Options & 0x400 ) != 0 ) {
				appEndOn = true;
				MMFRuntime.inst.app.hdr2Options &= ( 0xFFFFFFFF - 0x400 );
			}
		}
	}

	@Override
	public void continueRunObject() {
		// Only a result from the snapshot picker reports the closed launch. Clearing the code
		// afterwards stops a later resume from pushing the event again.
		if (resultActCode == RC_LIST_SAVED_GAMES){
			ho.pushEvent(CNDLAUNCHCLOSED, 0);
		}

		resultActCode = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		// The picker returns metadata when the user picks an existing snapshot, or the
		// new-snapshot extra when they press add. A null data intent, as on cancel, does neither.
		if (requestCode == RC_LIST_SAVED_GAMES) {
			if (data != null) {
				if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
					// Load a snapshot.
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
					currentSaveName = snapshotMetadata.getUniqueName();
					loadFromSnapshot(snapshotMetadata, "");

				} else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
					// Create a new snapshot named with a unique string
					String unique = new BigInteger(281, new Random()).toString(13);
					currentSaveName = "snapshotTemp-" + unique;
					saveSnapshot(null);
				}
			}
			// This is set even when no data came back, so continueRunObject still reports that the
			// picker closed.
			resultActCode = RC_LIST_SAVED_GAMES;

		} else if (requestCode == RC_SELECT_SNAPSHOT) {
			Log.Log("Selected a snapshot!");
			// Only an OK result carrying the "snapshotmeta" extra leads to a load, and anything
			// else is just logged.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra("snapshotmeta")) {
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
					currentSaveName = snapshotMetadata.getUniqueName();
					Log.Log("ok - loading " + currentSaveName);
					loadFromSnapshot(snapshotMetadata, "");
				} else {
					Log.Log("Expected snapshot metadata but found none.");
				}
			}
		} else if (requestCode == RC_LOAD_SNAPSHOT) {
			Log.Log("Loading a snapshot resultCode = " + resultCode);
			// This result comes either from SelectSnapshotActivity after a load conflict or from
			// the intent that resolveSnapshotConflict builds. That second intent has no
			// conflictId, so it goes straight to loadFromSnapshot.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra("snapshotmeta")) {
					String conflictId = data.getStringExtra("conflictId");
					int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
					if (conflictId == null) {
						loadFromSnapshot(snapshotMetadata, "");
					} else {
						Log.Log("resolving " + snapshotMetadata);
						resolveSnapshotConflict(requestCode, conflictId, retryCount,
								snapshotMetadata);
					}
				}
			}
				// Set whatever the result; continueRunObject only acts on RC_LIST_SAVED_GAMES, so this
				// value is just cleared there.
				resultActCode = RC_LOAD_SNAPSHOT;

		} else if (requestCode == RC_SAVE_SNAPSHOT) {
			// This is the save counterpart of the load branch. Without a conflictId the chosen
			// snapshot is written, and otherwise the conflict is resolved first. This branch does
			// not set resultActCode.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra("snapshotmeta")) {
					String conflictId = data.getStringExtra("conflictId");
					int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
					SnapshotMetadata snapshotMetadata = data.getParcelableExtra("snapshotmeta");
					if (conflictId == null) {
						saveSnapshot(snapshotMetadata);
					} else {
						Log.Log("resolving " + snapshotMetadata);
						resolveSnapshotConflict(requestCode, conflictId, retryCount,
								snapshotMetadata);
					}
				}
			}
		}

		// Any activity result restores the automatic-end option if it was suspended.
		RestoreAutoEnd();
	}

	@Override
	public boolean condition(int num, CCndExtension cnd) {

		// Each condition ID maps to a handler that returns true, and any other number gives false.
		switch(num) {
			case CNDLAUNCHCLOSED:
				return cndLaunchClosed(cnd);
			case CNDREAD:
				return cndRead(cnd);
			case CNDSAVED:
				return cndSaved(cnd);
			case CNDLOADED:
				return cndLoaded(cnd);
			case CNDDELETED:
				return cndDeleted(cnd);
			case CNDERROR:
				return cndError(cnd);
			default:
				return false;
		}
	}

	@Override
	public void action(int num, CActExtension act) {

		switch(num) {
			case ACTREADGAME:
				actReadGame(act);
				break;
			case ACTLOADGAME:
				actLoadGame(act);
				break;
			case ACTSAVEGAME:
				actSaveGame(act);
				break;
			case ACTDELETEGAME:
				actDeleteGame(act);
				break;
			case ACTDISPLAYUI:
				actDisplayUI(act);
				break;
		}
	}

	@Override
	public CValue expression(int num) {
		// An expression number not listed here gives null rather than a value.
		switch(num) {
			case EXPERROR:
				return expError();
			case EXPERRORSTR:
				return expErrorStr();
			case EXPREADSNAPSHOTQTY:
				return expReadSnapshotQty();
			case EXPSNAPSHOTFILE:
				return expSnapshotFile();
			case EXPSNAPSHOTTITLE:
				return expSnapshotTitle();
			case EXPSNAPSHOTDESC:
				return expSnapshotDesc();
			case EXPSNAPSHOTICON:
				return expSnapshotIcon();
			case EXPSNAPSHOTPLAYER:
				return expSnapshotPlayer();
			case EXPSNAPSHOTPLAYT:
				return expSnapshotPlayedTime();
			case EXPSNAPSHOTLTIME:
				return expSnapshotLastModify();
			case EXPSNAPSHOT:
				return expSnapshot();
			default:
				return null;
		}
	}

	private void actReadGame(CActExtension act){
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			readSnapshots();
		}
	}

	private void actLoadGame(CActExtension act){
		// Parameter 0 is the snapshot name and parameter 1 is the dialog text. An empty text falls
		// back to the loading_from_cloud string, and it is used only when a new dialog is built.
		currentSaveName = act.getParamExpString(rh,0);
		String confirmText = act.getParamExpString(rh,1);

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			loadFromSnapshot(null, confirmText);
		}
	}

	private void actSaveGame(CActExtension act){
		currentSaveName = act.getParamExpString(rh,0);
		description = act.getParamExpString(rh,1);
		// The seconds parameter is turned into milliseconds, so 90 becomes 90000.
		timePlayed = (act.getParamExpression(rh,2) * 1000);
		// Lowercasing lets values such as "Screenshot" or "NONE" match the checks in
		// getScreenImage.
		imageType = act.getParamExpString(rh,3).toLowerCase();
		SaveData = act.getParamExpString(rh,4);

		// The fields are stored before the connection check, so a save started later from the
		// picker's add button still uses them.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			saveSnapshot(null);
		}
	}

	private void actDeleteGame(CActExtension act){
		String filename = act.getParamExpString(rh,0);

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// An empty name is rejected inside deleteSnapshot.
			deleteSnapshot(filename);
		}
	}

	private void actDisplayUI(CActExtension act){
		String title = act.getParamExpString(rh,0);

		// Automatic end is suspended before the connection check. It comes back in RestoreAutoEnd
		// once an activity result arrives.
		SuspendAutoEnd();

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// The picker is shown without an add button and without delete.
			showSnapshots(title, false, false);
		}
	}

	/**
	 * Each condition handler returns true; when it fires depends on the event pushed with its ID.
	 */
	private boolean cndLaunchClosed(CCndExtension cnd){return true;}
	private boolean cndRead(CCndExtension cnd){return true;}
	private boolean cndSaved(CCndExtension cnd){return true;}
	private boolean cndLoaded(CCndExtension cnd){return true;}
	private boolean cndDeleted(CCndExtension cnd){return true;}
	private boolean cndError(CCndExtension cnd){return true;}

	private CValue expError(){
		expRet.forceInt(nError);
		return expRet;
	}

	private CValue expErrorStr(){
		expRet.forceString(Error);
		return expRet;
	}

	private CValue expReadSnapshotQty(){
		expRet.forceInt(SnapQty);
		return expRet;
	}

	/**
	 * The index must be from 0 up to one less than the listing size. Because keys run from 0
	 * without gaps, the size check covers them all, so with three entries index 3 or -1 gives an
	 * empty string.
	 */
	private CValue expSnapshotFile(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = snapValues.get(index).FileName;
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	private CValue expSnapshotTitle(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = snapValues.get(index).Title;
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	private CValue expSnapshotDesc(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = snapValues.get(index).Description;
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	private CValue expSnapshotIcon(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = snapValues.get(index).Icon;
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	private CValue expSnapshotPlayer(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = snapValues.get(index).Player;
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	/**
	 * The played time is returned as the decimal text of the stored long.
	 */
	private CValue expSnapshotPlayedTime(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = String.valueOf(snapValues.get(index).PlayedTime);
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	/**
	 * The last-modified timestamp is returned as the decimal text of the stored long.
	 */
	private CValue expSnapshotLastModify(){

		expRet.forceString("");
		int index = ho.getExpParam().getInt();
		if (snapValues.size() > index && index >= 0) {
			String value = String.valueOf(snapValues.get(index).LastModify);
			if (value != null) {
				expRet.forceString(value);
			}
		}
		return expRet;

	}

	/**
	 * This gives an empty string while SaveData is null, before any load or save action.
	 */
	private CValue expSnapshot(){

		expRet.forceString("");
		if (SaveData != null) {
			expRet.forceString(SaveData);
		}
		return expRet;

	}

	/**
	 * Holds one snapshot's metadata copied out of the listing buffer, so it stays readable after
	 * the buffer is released.
	 */
	class SnapValue{
		public String FileName;
		public String Title;
		public String Description;
		public String Player;
		public long LastModify;
		public long PlayedTime;
		public String Icon;

	}

	void showSnapshots(String title, boolean allowAddButton, boolean allowDelete) {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// The last argument limits the picker to showing at most five snapshots.
			Intent intent = Games.Snapshots.getSelectSnapshotIntent(mGoogleApiClient,
					title, allowAddButton, allowDelete, 5);

			MMFRuntime.inst.startActivityForResult(intent, RC_LIST_SAVED_GAMES);
		}
	}

	void deleteSnapshot(String snapshotName) {
		if (snapshotName == null || snapshotName.length() == 0) {
			return;
		}

		// This opens with createIfNotFound set to false, so an unknown name fails and is reported
		// as error 1010 instead of creating a snapshot.
		Games.Snapshots.open(mGoogleApiClient, snapshotName, false).setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
			@Override
			public void onResult(Snapshots.OpenSnapshotResult result) {
				if (!result.getStatus().isSuccess()) {
					nError = 1010;
					Error = "Could not open Snapshot for delete.";
					ho.pushEvent(CNDERROR, 0);
					Log.Log("Could not open Snapshot for delete.");
					return;
				}

				Snapshot snapshot = result.getSnapshot();
				Games.Snapshots.delete(mGoogleApiClient, snapshot.getMetadata()).setResultCallback(new ResultCallback<Snapshots.DeleteSnapshotResult>() {
					@Override
					public void onResult(Snapshots.DeleteSnapshotResult deleteResult) {
						// The delete outcome is handled on the UI thread. Success clears the
						// current name and the whole cached listing before CNDDELETED is pushed.
						MMFRuntime.inst.runOnUiThread(new Runnable() {
							public void run() {
								if (!deleteResult.getStatus().isSuccess()) {
									nError = 1011;
									Error = "Delete Snapshot failed";
									ho.pushEvent(CNDERROR, 0);
									Log.Log("Failed to delete Snapshot.");
									return;
								}
								nError = 0;
								Error = "";
								currentSaveName = null;
								snapValues.clear();
								ho.pushEvent(CNDDELETED, 0);
							}
						});
					}
				});
			}
		});
	}

	void loadFromSnapshot(final SnapshotMetadata snapshotMetadata, String loadingText) {
		// An empty or null name returns before any dialog is shown or any work starts.
		if (currentSaveName == null || currentSaveName.length() == 0) {
			return;
		}

		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(MMFRuntime.inst);

			if( loadingText.contentEquals("") ) {
				loadingText = MMFRuntime.inst.getString(MMFRuntime.inst.getStringResourceByName("loading_from_cloud"));
			}

			mLoadingDialog.setMessage(loadingText);
		}
		mLoadingDialog.show();

		// Open the saved game using its name.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				int status;
				Snapshot snap = null;
				Snapshots.OpenSnapshotResult openRes = null;
				// Without usable metadata the snapshot is opened by currentSaveName with
				// createIfNotFound set to true. Otherwise the picked metadata identifies it.
				if (snapshotMetadata == null || snapshotMetadata.getUniqueName() == null) {
					Log.Log("Opening snapshot by name: " + currentSaveName);
					openRes =
							Games.Snapshots.open(mGoogleApiClient, currentSaveName, true).await();
				} else {
					Log.Log("Opening snapshot by metadata: " + snapshotMetadata);
					openRes =
							Games.Snapshots.open(mGoogleApiClient, snapshotMetadata).await();
				}

				status = openRes.getStatus().getStatusCode();
				if (status == GamesStatusCodes.STATUS_OK) {
					snap = openRes.getSnapshot();
				} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
					// processSnapshotOpenResult starts the selection activity for a conflict and
					// returns null. The status then stays as a conflict, and the load finishes
					// later through onActivityResult.
					snap = processSnapshotOpenResult(RC_LOAD_SNAPSHOT, openRes, 0);

					if (snap != null) {
						status = GamesStatusCodes.STATUS_OK;
					} else {
						Log.Log("Conflict was not resolved automatically");
					}
				} else {
					Log.Log("Error while loading: " + status);
				}

				if (snap != null) {
					// Extract the raw data from the snapshot.
					try {
						// The payload is decoded as UTF-8 into SaveData. A read failure is
						// reported as contents unavailable, which becomes error 1002.
						SaveData = new String(snap.getSnapshotContents().readFully(), "UTF-8");
					} catch (IOException e) {
						Log.Log("Error while reading snapshot contents: " + e.getMessage());
						status = GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
					}
					// The snapshot was only read, so it is discarded rather than committed.
					Games.Snapshots.discardAndClose(mGoogleApiClient, snap);
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				Log.Log("Snapshot loaded: " + status);
				// onPostExecute already runs on the UI thread, where runOnUiThread runs the
				// Runnable at once.
				finalStatus = status;

				MMFRuntime.inst.runOnUiThread(new Runnable() {
					public void run() {
						// These three statuses have their own codes; OK pushes CNDLOADED and every
						// other status (offline, an open conflict) raises 1004.
						if (finalStatus == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
							nError = 1001;
							Error = "Snapshot not found";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot not found");
						} else if (finalStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
							nError = 1002;
							Error = "Snapshot contents unavailable";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot contents unavailable");
						} else if (finalStatus == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
							nError = 1003;
							Error = "Snapshot folder unavailable";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot folder unavailable");
						} else if (finalStatus == GamesStatusCodes.STATUS_OK) {
							nError = 0;
							Error = "";
							ho.pushEvent(CNDLOADED, 0);
						} else {
							nError = 1004;
							Error = "Snapshot error opening";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error opening snapshot: " + finalStatus);
						}

						// After reporting, the status field is reset and the dialog is dismissed
						// and cleared, so the next load builds a fresh dialog with its own text.
						finalStatus = -1;

						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}
					}
				});
			}
		}.execute();
	}

	Bitmap getScreenImage() {

		// contains means any value holding "screenshot" matches, such as "my screenshot". The
		// view's drawing cache is drawn over the game surface on a canvas the size of the surface
		// bitmap.
		if (imageType.contains("screenshot")) {
			View viewScreen = MMFRuntime.inst.mainView;
			viewScreen.setDrawingCacheEnabled(true);

			Bitmap BitmapGame = Bitmap.createBitmap(viewScreen.getDrawingCache());
			viewScreen.setDrawingCacheEnabled(false);

			Bitmap BitmapOfImage = SurfaceView.inst.drawBitmap();

			Bitmap mBitmapScreen = Bitmap.createBitmap(BitmapOfImage.getWidth(),
					BitmapOfImage.getHeight(), BitmapOfImage.getConfig());

			// Draw the game surface, then the view contents on top of it
			Canvas canvasScreen = new Canvas(mBitmapScreen);
			canvasScreen.drawBitmap(BitmapOfImage, 0, 0, null);
			canvasScreen.drawBitmap(BitmapGame, 0, 0, null);

			return mBitmapScreen;

		}else if (imageType.contentEquals("none")) {
			return null;

		}else if(imageType.length() > 0 && imageType.charAt(0) < 'A' && imageType.charAt(0) >= '0') {
			int imgHandle = CServices.parseInt(imageType);

			// A parsed value of -1 is rejected, as is an index at or past the image count.
			if (IconImages.length > 0 && imgHandle != -1 && imgHandle < ImagesNumbers) {
				short handle = IconImages[imgHandle];
				CImage cImage = ho.getImageBank().getImageFromHandle(handle);

				if (cImage == null) {
					return null;
				}

				int[] imageRawPixels = cImage.getRawPixels();

				if (imageRawPixels == null) {
					return null;
				}

				Bitmap image = Bitmap.createBitmap(cImage.getWidth(), cImage.getHeight(), cImage.getFormat());
				// The raw pixels are copied in rows, using the image width as the stride.
				image.setPixels(imageRawPixels, 0, cImage.getWidth(), 0, 0, cImage.getWidth(), cImage.getHeight());
				return image;

			} else {
				return null;
			}

		}else {
			return null;
		}
	}

	/**
	 * Writes SaveData as the payload, then commits with the description, the played time and, when
	 * getScreenImage gives one, a cover image. commitAndClose is not awaited here.
	 */
	private String writeSnapshot(Snapshot snapshot) {
		// Set the data payload for the snapshot.
		snapshot.getSnapshotContents().writeBytes(SaveData.getBytes());

		// Save the snapshot.

		Bitmap coverImage = getScreenImage();

		SnapshotMetadataChange metadataChange;

		if (coverImage != null) {
			metadataChange = new SnapshotMetadataChange.Builder()
					.setCoverImage(coverImage)
					.setDescription(description)
					.setPlayedTimeMillis(timePlayed)
					.build();
		} else {
			metadataChange = new SnapshotMetadataChange.Builder()
					.setDescription(description)
					.setPlayedTimeMillis(timePlayed)
					.build();
		}

		if (metadataChange != null) {
			Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, metadataChange);

			return snapshot.toString();
		}

		return null;
	}

	/**
	 * Opens the target snapshot on a background thread, by name with createIfNotFound set to true
	 * or by picked metadata. onPostExecute then writes it or reports error 1004.
	 */
	void saveSnapshot(final SnapshotMetadata snapshotMetadata) {
		// Open the saved game using its name.
		new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
			@Override
			protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult openRes;
				if (snapshotMetadata == null) {
					Log.Log("Calling open with " + currentSaveName);
					openRes =
							Games.Snapshots.open(mGoogleApiClient, currentSaveName, true).await();
				} else {
					Log.Log("Calling open with " + snapshotMetadata);
					openRes =
							Games.Snapshots.open(mGoogleApiClient, snapshotMetadata).await();
				}
				return openRes;
			}

			@Override
			protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
				// OK and contents-unavailable results both give an opened snapshot, which is
				// overwritten. A conflict starts the selection activity and gives null, so 1004 is
				// pushed while the user is still choosing.
				final Snapshot toWrite = processSnapshotOpenResult(RC_SAVE_SNAPSHOT, result, 0);
				MMFRuntime.inst.runOnUiThread(new Runnable() {
					public void run() {
						if (toWrite != null) {
							writeSnapshot(toWrite);

							nError = 0;
							Error = "";
							// CNDSAVED is pushed once commitAndClose has been called, without
							// waiting for its pending result.
							ho.pushEvent(CNDSAVED, 0);
						} else {
							nError = 1004;
							Error = "Snapshot error opening";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error opening snapshot: " + result.toString());
						}
					}
				});
			}
		}.execute();
	}

	/**
	 * Reopens the snapshot the user chose, then resolves the conflict with it and waits for the
	 * result. retryCount is passed on, so a second conflict opens the picker again with the next
	 * count, for example 1 then 2.
	 */
	private void resolveSnapshotConflict(final int requestCode, final String conflictId, final int retryCount, final SnapshotMetadata snapshotMetadata) {
		Log.Log("Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);
		new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
			@Override
			protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
				Snapshots.OpenSnapshotResult openRes = null;
				// Metadata with no unique name falls back to opening by currentSaveName.
				if (snapshotMetadata.getUniqueName() != null) {
					Log.Log("Opening unique name " + snapshotMetadata.getUniqueName());
					openRes =
							Games.Snapshots.open(mGoogleApiClient, snapshotMetadata).await();
				} else {
					Log.Log("Opening current save name " + currentSaveName);
					openRes =
							Games.Snapshots.open(mGoogleApiClient, currentSaveName, true).await();

				}
				Log.Log("opening from metadata - result is " + openRes.getStatus() + " snapshot is "
						+ openRes.getSnapshot());

				return Games.Snapshots.resolveConflict(mGoogleApiClient, conflictId,
						openRes.getSnapshot()).await();
			}

			@Override
			protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
				Snapshot snapshot = processSnapshotOpenResult(requestCode, result, retryCount);
				Log.Log("resolved snapshot conflict - snapshot is " + snapshot);
				// On success, an intent carrying only the frozen metadata is fed back to
				// onActivityResult. Because it has no conflictId, that call goes on to load or
				// save the snapshot.
				if (snapshot != null) {
					Intent intent = new Intent("");
					intent.putExtra("snapshotmeta", snapshot.getMetadata().freeze());
					onActivityResult(requestCode, Activity.RESULT_OK, intent);
				}
			}
		}.execute();
	}

	private void readSnapshots() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(MMFRuntime.inst);
			int loading_from_cloud = MMFRuntime.inst.getStringResourceByName("loading_from_cloud");
			mLoadingDialog.setMessage(MMFRuntime.inst.getString(loading_from_cloud));
		}
		mLoadingDialog.show();

		// Get the list of snapshot metadata from the server.

		new AsyncTask<Void, Void, Snapshots.LoadSnapshotsResult>() {
			@Override
			protected Snapshots.LoadSnapshotsResult doInBackground(Void... params) {
				Log.Log("Listing snapshots");

				// Passing false lets the service answer from its cached data instead of forcing a
				// reload.
				return Games.Snapshots.load(mGoogleApiClient, false).await();
			}

			@Override
			protected void onPostExecute(Snapshots.LoadSnapshotsResult snapshotResults) {
				MMFRuntime.inst.runOnUiThread(new Runnable() {
					public void run() {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}

						// Three statuses report an error and return. Any other status, including
						// OK, goes on to rebuild the listing.
						int status = snapshotResults.getStatus().getStatusCode();
						if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
							nError = 1001;
							Error = "Snapshot not found";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot not found");
							return;
						} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
							nError = 1002;
							Error = "Snapshot contents unavailable";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot contents unavailable");
							return;
						} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
							nError = 1003;
							Error = "Snapshot folder unavailable";
							ho.pushEvent(CNDERROR, 0);
							Log.Log("Error: Snapshot folder unavailable");
							return;
						}

						// An error status above returns before the list is rebuilt, so its code stays.
						SnapQty = snapshotResults.getSnapshots().getCount();
						snapValues.clear();

						int i = 0;
						for (SnapshotMetadata meta : snapshotResults.getSnapshots()) {
							SnapValue sVal = new SnapValue();
							sVal.FileName = meta.getUniqueName();
							sVal.Title = meta.getTitle();
							sVal.Description = meta.getDescription();
							sVal.Player = meta.getOwner().getDisplayName();
							sVal.LastModify = meta.getLastModifiedTimestamp();
							sVal.PlayedTime = meta.getPlayedTime();
							sVal.Icon = meta.getCoverImageUrl();
							snapValues.put(i, sVal);
							i++;
						}

						nError = 0;
						Error = "";
						ho.pushEvent(CNDREAD, 0);
					}
				});

				// The buffer is released after runOnUiThread, so the Runnable must already have
				// read it. It has, because runOnUiThread runs at once on the UI thread where
				// onPostExecute is called.
				snapshotResults.release();
			}
		}.execute();
	}

	/**
	 * Frozen copies of the metadata are put in the intent with the conflict ID and retry count.
	 * The activity starts with the caller's request code, so its result returns to the load branch
	 * or the save branch.
	 */
	private void selectSnapshotItem(int requestCode, ArrayList<Snapshot> arrayListSnapshots, String conflictId, int retryCount) {
		ArrayList<SnapshotMetadata> metaList = new ArrayList<SnapshotMetadata>(arrayListSnapshots.size());
		for (Snapshot snapLive : arrayListSnapshots) {
			metaList.add(snapLive.getMetadata().freeze());
		}

		Intent intent = new Intent(MMFRuntime.inst, SelectSnapshotActivity.class);
		intent.putParcelableArrayListExtra("snapshotmetaList", metaList);
		intent.putExtra("conflictId", conflictId);
		intent.putExtra("retrycount", retryCount);

		Log.Log("Starting activity to select snapshot");
		MMFRuntime.inst.startActivityForResult(intent, requestCode);
	}

	Snapshot processSnapshotOpenResult(int requestCode, Snapshots.OpenSnapshotResult result, int retryCount) {
		// The count is raised before it goes into the picker intent, so the first conflict sends
		// 1.
		retryCount++;

		int status = result.getStatus().getStatusCode();

		Log.Log("Save Result status: " + status);

		if (status == GamesStatusCodes.STATUS_OK) {
			return result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			return result.getSnapshot();

		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			Snapshot snapshot = result.getSnapshot();
			Snapshot conflictSnapshot = result.getConflictingSnapshot();

			// Let the user choose between the conflicting snapshots.
			ArrayList<Snapshot> arrayListSnapshots = new ArrayList<Snapshot>(2);
			arrayListSnapshots.add(snapshot);
			arrayListSnapshots.add(conflictSnapshot);

			selectSnapshotItem(requestCode, arrayListSnapshots, result.getConflictId(),
					retryCount);
		}

		return null;
	}
}
