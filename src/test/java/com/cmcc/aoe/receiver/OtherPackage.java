package com.cmcc.aoe.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

/** Another app carrying the push service, installed or removed as the package manager would. */
final class OtherPackage {
	static final String NAME = "com.other.game";

	/**
	 * Installs it a minute after this app and signed as this app, so its service version is this build's AoeVer,
	 * as Robolectric loads one.
	 */
	static Intent install(Context context, String appId) throws IOException {
		PackageInfo pi = new PackageInfo();
		pi.packageName = NAME;
		// Shares this app's signature; signThisApp sets both.
		pi.signatures = signThisApp(context);
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = NAME;
		File apk = File.createTempFile("other", ".apk");
		// Its APK file is stamped 60000 ms, one minute, newer than this app's.
		apk.setLastModified(new File(context.getApplicationInfo().sourceDir).lastModified() + 60000);
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.metaData = new Bundle();
		// The appId is written wrapped as other(appId).
		pi.applicationInfo.metaData.putString("appid_with_aoe", "other(" + appId + ")");
		ServiceInfo si = new ServiceInfo();
		si.packageName = NAME;
		si.name = NAME + ".PushService";
		si.applicationInfo = pi.applicationInfo;
		shadowOf(context.getPackageManager()).installPackage(pi);
		shadowOf(context.getPackageManager()).addOrUpdateService(si);
		// Without this filter, a service lookup by the Register action would not find this
		// service.
		shadowOf(context.getPackageManager()).addIntentFilterForService(new ComponentName(NAME, si.name),
				new IntentFilter("com.cmcc.aoe.AOEService.Register"));
		// Only builds the broadcast; the caller sends it.
		return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NAME));
	}

	/** Signs this app, as a device has it; the other app is signed the same. */
	static Signature[] signThisApp(Context context) {
		// Uses the package manager's own mutable record, so later lookups of this app return this
		// signature.
		PackageInfo self = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		self.signatures = new Signature[] { new Signature("0a0b") };
		return self.signatures;
	}

	static Intent remove(Context context) {
		ComponentName service = new ComponentName(NAME, NAME + ".PushService");
		// Undoes install in reverse order: filter, then service, then package.
		shadowOf(context.getPackageManager()).clearIntentFilterForService(service);
		shadowOf(context.getPackageManager()).removeService(service);
		shadowOf(context.getPackageManager()).removePackage(NAME);
		return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NAME));
	}

	/** PackageReceiver with the manifest's filter, whose data scheme Robolectric leaves out. */
	static void registerReceiverAsManifest(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI. A filter with no data scheme matches only
		// intents without data, so without this line it would never fire.
		filter.addDataScheme("package");
		context.registerReceiver(new PackageReceiver(), filter);
	}
}
