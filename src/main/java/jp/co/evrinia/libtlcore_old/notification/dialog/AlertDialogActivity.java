/*
 * Shows an alert dialog fragment built from the launching intent's "title" and "message" extras,
 * an icon resource id read from the app's manifest metadata, and the name of this package's own
 * launcher activity. onCreate gathers these values and hands them to the fragment.
 * findLauncherActivity compares the activities this package declares with those the system
 * resolves for a main/launcher intent. The startActivity override silently drops share intents,
 * intents whose data URI has a path, and intents whose URI scheme contains "market"; all other
 * intents go through.
 */
package jp.co.evrinia.libtlcore_old.notification.dialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class AlertDialogActivity extends FragmentActivity {
	
	/**
	 * Returns the first launcher-resolved activity whose class name equals one declared by this
	 * package, or null when none matches. The outer loop follows the order that
	 * queryIntentActivities returns.
	 */
	private String findLauncherActivity() {
		PackageManager pm = this.getPackageManager();
		
		ActivityInfo[] activityInfoList = null;
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			activityInfoList = packageInfo.activities;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (activityInfoList.length < 1) { // if package has no activities
			return null;
		}

		// we use all of installed activities that have "CATEGORY_LAUNCHER"
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    
		// The query returns launcher activities from every installed package, which is why each
		// result is checked against this package's own list below.
		List<ResolveInfo> rList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		
		for(int i = 0; i < rList.size(); ++i) {
			ResolveInfo resolveInfo = rList.get(i);
			
			String resolvedName = resolveInfo.activityInfo.name;
			
			for (int j = 0; j < activityInfoList.length; ++j) {
				ActivityInfo activityInfo = activityInfoList[j];
				
				String ownName = activityInfo.name;
				
				if (resolvedName.equals(ownName)) {
					return ownName;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int iconId = 0;
		
		try {
			PackageManager pm = this.getPackageManager();	
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Reads an integer entry from the application's manifest metadata; iconId stays 0 when
			// the package lookup throws.
			iconId = appInfo.metaData.getInt("alert.dialog.icon");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(AlertDialogActivity.class.getSimpleName(), e.getMessage());
			for (StackTraceElement elem : e.getStackTrace()) {
				Log.e(AlertDialogActivity.class.getSimpleName(), "  " + elem.toString());
			}
		}
		
		// Missing extras reach the fragment as null, since getStringExtra returns null for absent
		// keys.
		AlertDialogFragment alert = new AlertDialogFragment(getIntent().getStringExtra("title"), getIntent().getStringExtra("message"),
				this.getPackageName(), this.findLauncherActivity(), iconId);
		alert.show(getSupportFragmentManager(), "alert_dialog");
	}
	
	@Override
	public void startActivity(Intent intent) {
		if (intent == null) {
			return;
		}
		
		Uri uri = intent.getData();
		String action = intent.getAction();
		
		// A rejected intent returns without launching and without telling the caller. For example,
		// a URI with only a scheme and host passes if its scheme lacks "market", while the same
		// URI with any path is dropped.
		if ((action != null && action.equals(Intent.ACTION_SEND))
				|| (uri != null && (!TextUtils.isEmpty(uri.getPath()) || (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().contains("market"))))) {
			// 共有・パス付きURI・マーケットのインテントは起動させない
			return;
		}
		
		Log.e("WWW", "intent:" + intent);
		
		super.startActivity(intent);
	}
}
