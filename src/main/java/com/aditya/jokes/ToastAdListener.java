/*
 * Turns ad banner callbacks into short toasts on the given context: one when an ad loads, and one
 * naming the cause when a load fails.
 */
package com.aditya.jokes;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Shows a toast for each event the ad banner reports.
 */
public class ToastAdListener extends AdListener {

	private final Context mContext;

	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "Ad loaded", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The no-fill code gets a plain message, and any other code is shown as its number.
		String reason = errorCode == AdRequest.ERROR_CODE_NO_FILL ? "no ad came" : "error " + errorCode;
		Toast.makeText(mContext, "Ad failed to load: " + reason, Toast.LENGTH_SHORT).show();
	}
}
