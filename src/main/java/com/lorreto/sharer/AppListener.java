package com.lorreto.sharer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * App Listner to notify application installation and removal response.
 */
public class AppListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast this receiver gets is passed on as the same list-update action, so a
		// receiver of that action rebuilds its list whatever package event arrived.
		context.sendBroadcast(new Intent("action.intent.UPDATE_LIST"));// Sending
																		// broadcast
																		// to
																		// update
																		// list
																		// on
																		// change
																		// in
																		// installed
																		// package
	}

}
