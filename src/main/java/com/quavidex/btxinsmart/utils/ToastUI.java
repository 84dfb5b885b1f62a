/*
 * Shows a string resource as a short or long toast through the application context, so callers
 * pass only the resource id.
 */
package com.quavidex.btxinsmart.utils;

import android.content.Context;
import android.widget.Toast;

import com.quavidex.btxinsmart.CSmartApplication;

public class ToastUI {

	public static void showShort(int msg) {
		Context mContext = CSmartApplication.getInstance().getApplicationContext();
		Toast.makeText(mContext, mContext.getString(msg), Toast.LENGTH_SHORT).show();
	}

	public static void showLong(int msg) {
		Context mContext = CSmartApplication.getInstance().getApplicationContext();
		Toast.makeText(mContext, mContext.getString(msg), Toast.LENGTH_LONG).show();
	}
}
