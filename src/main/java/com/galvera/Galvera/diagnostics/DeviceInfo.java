/*
 * Static queries about the device and its surroundings, most of them reading from the activity
 * held by Graph: installed packages, granted permissions, hardware features, screen size, network
 * type, a developer setting and signs of a rooted build. Screen metrics and layout are cached in
 * static fields once an activity is available, and screen queries fall back to -1 until then. The
 * developer-setting check also builds a warning dialog, shared with DismissListener and
 * ShowDialogRunnable through the dialog field.
 */
package com.galvera.Galvera.diagnostics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galvera.Galvera.communication.Graph;

import java.io.File;
import java.lang.reflect.Method;

public final class DeviceInfo {
	/**
	 * Non-null while a warning is pending or showing, and cleared by DismissListener, so only one
	 * such dialog exists at a time.
	 */
	static AlertDialog dialog = null;
	private static DisplayMetrics displayMetrics = null;
	/**
	 * -1 means not yet computed or read.
	 */
	private static double screenSize = -1.0;
	private static int screenLayout = -1;

	static {
		// Fetches metrics now if an activity is already set; otherwise getScreenSize tries again
		// on each call.
		initDisplayMetrics();
	}

	/**
	 * With no activity the answer is false, the same as for a package that is not installed.
	 */
	public static boolean isPackageInstalled(String packageName) {
		Activity activity = Graph.getActivity();
		if(activity != null) {
			try {
				// Only whether the lookup throws matters.
				activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	private static final boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	private static final boolean hasSystemFeature(Context context, String feature) {
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for(FeatureInfo f : features) {
			if(f.name != null && f.name.equals(feature)) return true;
		}
		return false;
	}

	/**
	 * These four need Graph.getActivity() to be non-null, since they call getBaseContext on it
	 * directly.
	 */
	public static boolean hasFrontCamera() {
		return hasSystemFeature(Graph.getActivity().getBaseContext(), PackageManager.FEATURE_CAMERA_FRONT);
	}

	public static boolean hasMicrophone() {
		return hasSystemFeature(Graph.getActivity().getBaseContext(), PackageManager.FEATURE_MICROPHONE);
	}

	public static boolean hasRecordAudioPermission() {
		return hasPermission(Graph.getActivity().getBaseContext(), "android.permission.RECORD_AUDIO");
	}

	public static boolean hasCameraPermission() {
		return hasPermission(Graph.getActivity().getBaseContext(), "android.permission.CAMERA");
	}

	public static boolean isTablet() {
		// Before metrics are known getScreenSize returns -1, so the device counts as not a tablet
		// and, through isPhone, as a phone.
		return getScreenSize() > 6.7D;
	}

	/**
	 * A 6.0-inch screen is neither tablet nor phone, while 5.0 and 7.0 inches both count as
	 * phones.
	 */
	public static boolean isPhone() {
		// false only for screens larger than 5.4 inches that are not tablets
		return !(!isTablet() && getScreenSize() > 5.4D);
	}

	/**
	 * Wi-Fi always counts as fast; on mobile only the subtypes in the second group do, and any
	 * other connection type counts as slow.
	 */
	public static boolean isConnectionFast() {
		NetworkInfo info = getActiveNetworkInfo();
		if(info == null) {
			return false;
		} else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch(info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return false;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_LTE:
						return true;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					default:
						return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * No active network, or any type other than Wi-Fi or mobile, gives "none".
	 */
	public static String getConnectionType() {
		NetworkInfo info = getActiveNetworkInfo();
		if(info != null) {
			if(info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "mobile";
			}
		}
		return "none";
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Computes the diagonal in inches twice, once from the density bucket and once from the exact
	 * x and y dpi, and stores their mean, e.g. 4.59 and 4.61 give 4.60. The value is recomputed on
	 * every call once metrics exist.
	 */
	public static double getScreenSize() {
		initDisplayMetrics();
		if(hasDisplayMetrics()) {
			// Each axis in inches from the density bucket, e.g. 1080/480=2.25 and 1920/480=4 give
			// sqrt(21.0625)=4.59.
			double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
			double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);
			double screenInches1 = Math.sqrt(x + y);
			x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
			y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
			double screenInches2 = Math.sqrt(x + y);
			screenSize = (screenInches1 + screenInches2) / 2.0D;
		}

		if(hasDisplayMetrics() && screenSize == -1.0D) {
			screenSize = 4.5D;
		}

		// Stays -1 while no usable metrics have been read.
		return screenSize;
	}

	public static int getScreenLayout() {
		Activity activity = Graph.getActivity();
		// Read once from the activity's configuration and cached, so later configuration changes
		// are not picked up; -1 is returned while no activity is set.
		if(activity != null && screenLayout == -1) {
			Resources resources = activity.getResources();
			Configuration configuration = resources.getConfiguration();
			screenLayout = configuration.screenLayout;
		}

		return screenLayout;
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// True only for an active Wi-Fi network that also reports itself connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? info.isConnected() : false;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		Activity activity = Graph.getActivity();
		NetworkInfo info = null;
		if(activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService("connectivity");
			if(connectivityManager == null) {
				return null;
			}
			try {
				// A failure here, such as a missing network-state permission, is logged and the
				// method returns null, the same as having no network.
				info = connectivityManager.getActiveNetworkInfo();
			} catch (Exception e) {
				GalveraLog.warn("Could not fetch active network info, maybe you are missing ACCESS_NETWORK_STATE permissions.");
			}
		}
		return info;
	}

	private static void initDisplayMetrics() {
		// Metrics are fetched only until a set with a non-zero width or height is stored; after
		// that the first values are kept.
		if(!hasDisplayMetrics()) {
			Activity activity = Graph.getActivity();
			if(activity != null && activity.getWindowManager() != null && activity.getWindowManager().getDefaultDisplay() != null) {
				displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			}
		}
	}

	private static boolean hasDisplayMetrics() {
		if(displayMetrics == null) {
			return false;
		} else {
			return displayMetrics != null && (displayMetrics.widthPixels > 0 || displayMetrics.heightPixels > 0);
		}
	}

	public static boolean isDontKeepActivitiesEnabled() {
		boolean enabled = false;
		Activity activity = Graph.getActivity();
		int alwaysFinishVal = 0;

		Context context = null;
		if(activity != null) {
			context = activity.getBaseContext();
		}

		if(context != null) {
			// the setting moved from Settings.System to Settings.Global in API 17
			String setting = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "Global" : "System";
			Class<?> settingsClass = null;
			Class<?> enclosedSettingsClass = null;
			try {
				settingsClass = Class.forName("android.provider.Settings");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(settingsClass != null) {
				try {
					enclosedSettingsClass = Class.forName("android.provider.Settings$" + setting);
				} catch(Exception e) {};
				if(enclosedSettingsClass != null) {
					Method getIntMethod = null;
					try {
						getIntMethod = enclosedSettingsClass.getMethod("getInt", ContentResolver.class, String.class, Integer.TYPE);
					} catch(Exception e) {}
					if(getIntMethod != null) {
						try {
							// Calls getInt with a default of 0; a failure at any reflection step
							// also leaves 0, so the setting reads as off.
							alwaysFinishVal = ((Integer)getIntMethod.invoke(null, context.getContentResolver(), "always_finish_activities", 0));
						} catch (Exception e) {}
					}
				}
			}
		};

		if(alwaysFinishVal == 1) {
			enabled = true;
		}

		if(enabled) {
			GalveraLog.warn("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
			// A dialog is built only when none is pending, so repeated checks do not stack
			// dialogs; runOnUiThread shows it on the activity's UI thread whichever thread calls
			// this.
			if(dialog == null) {
				// activity is non-null here, because enabled can only be true when a context was
				// found.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle("Galvera Couldn't Open");
				alertDialogBuilder.setMessage("Please turn off \"Do not keep activities\" setting from Settings > Developer options");
				dialog = alertDialogBuilder.create();
				dialog.setOnDismissListener(new DismissListener());
				activity.runOnUiThread(new ShowDialogRunnable());
			}
		}

		return enabled;
	}

	/**
	 * True if the build tags contain "test-keys" or /system/app/Superuser.apk exists; a failed
	 * file check counts as not found.
	 */
	public static boolean isRooted() {
		String tags = Build.TAGS;
		boolean buildSaysYes = false;

		if(tags != null) {
			buildSaysYes = tags.contains("test-keys");
		}

		boolean fileSystemSaysYes = false;
		try {
			fileSystemSaysYes = new File("/system/app/Superuser.apk").exists();
		} catch(Exception e) {};

		if(fileSystemSaysYes) {
			return true;
		}

		return buildSaysYes;
	}
}
