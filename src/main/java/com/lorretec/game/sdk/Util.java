package com.lorretec.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Device and package facts that the game asks native for.
 */
public class Util {

	/**
	 * The MAC address from the Wi-Fi connection info, which needs ACCESS_WIFI_STATE.
	 */
	public static String getMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/**
	 * The versionCode of this package from its manifest, or 0 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The height in pixels of the display cutout at the top of the activity's window, 0 where
	 * there is none or before the window has insets.
	 */
	public static int getNotchHeight(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
			return 0;
		}
		WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
		DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
}
