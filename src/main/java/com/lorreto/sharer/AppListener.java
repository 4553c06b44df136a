package com.lorreto.sharer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorreto.sharer.util.AppConstants;

/**
 * App Listner to notify application installation and removal response.
 */
public class AppListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast this receiver gets is passed on as the same list-update action, so a
		// receiver of that action rebuilds its list whatever package event arrived.
		// Sending broadcast to update list on change in installed package
		context.sendBroadcast(new Intent(AppConstants.UPDATE_LIST));
	}

}
