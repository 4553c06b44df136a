/*
 * Sends the source files of the given apps to the Bluetooth system app in one multi-file send
 * intent; an empty list starts nothing.
 */
package com.lorreto.sharer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorreto.sharer.model.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BluetoothShare {

	public static void share(Context context, List<App> pathList) {

		if (pathList.size() != 0) {

			ArrayList<Uri> shareUriList = new ArrayList<Uri>();
			for (App info : pathList) {
				// Each App's source path becomes a file Uri, so two apps give a two-entry stream
				// list.
				shareUriList.add(Uri.fromFile(new File(info.getSource())));
			}

			Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			i.putExtra(Intent.EXTRA_SUBJECT, "AppShare");
			i.putExtra(Intent.EXTRA_STREAM, shareUriList);
			i.setType("x-mixmedia/*");
			// Setting the package sends the intent straight to the Bluetooth app rather than
			// offering a chooser.
			i.setPackage("com.android.bluetooth");
			context.startActivity(i);
		}
	}

}
