/*
 * Keeps one Games API client for the current runtime activity, connecting it when it is built, and
 * gives every caller that same client until a different activity becomes current.
 */
package com.clickteam.special;

import Runtime.MMFRuntime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Hands out the Play Games client of the runtime's activity, built with the Games API and
 * connected on first use. CRunGPGCloud looks this class up by name.
 */
public class CTGoogleApiClient {
	private static GoogleApiClient mGoogleApiClient;
	private static MMFRuntime builtFor;

	public static synchronized GoogleApiClient getInstance() {
		// Checking builtFor as well as null makes a new client once the runtime activity has been
		// replaced, so the client never stays bound to an old activity.
		if (mGoogleApiClient == null || builtFor != MMFRuntime.inst) {
			builtFor = MMFRuntime.inst;
			mGoogleApiClient = new GoogleApiClient.Builder(builtFor)
					.addApi(Games.API)
					.build();
			mGoogleApiClient.connect();
		}
		return mGoogleApiClient;
	}
}
