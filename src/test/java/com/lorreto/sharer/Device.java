package com.lorreto.sharer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The host's side: apps installed into Robolectric's package manager, and waiting for the app. */
public final class Device {

	private Device() {
	}

	/** Installs an app with an APK file of its own, a kilobyte for each letter of its label. */
	public static ApplicationInfo install(String label, String packageName, boolean system) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File apk = new File(context.getCacheDir(), packageName + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[1024 * label.length()]);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(context.getPackageManager()).installPackage(info);
		return info.applicationInfo;
	}

	/** Installs the apps of a file: one a line, "label, package name, system or user". */
	public static void installAll(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split(",");
			if (fields.length == 3) {
				install(fields[0].trim(), fields[1].trim(), fields[2].trim().equals("system"));
			}
		}
	}

	/** Runs the main looper, while the app's background tasks go on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app did not get there in 5 s");
		}
	}
}
