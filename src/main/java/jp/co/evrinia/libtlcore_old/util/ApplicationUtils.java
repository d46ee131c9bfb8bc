/*
 * Answers app-level queries for the Cocos2d-x host: this app's package name, its store page
 * address, its version name and code, and whether one of a fixed set of related apps is installed.
 * TLApplication maps integer codes to package names, and isInstalled asks the package manager
 * about the chosen name. Lookup failures give null for the package name, an empty version name,
 * version code 0, or false.
 */
package jp.co.evrinia.libtlcore_old.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ApplicationUtils {
    /**
     * Each constant's code equals its position; SIZE marks the end and maps to an empty package
     * name.
     */
    enum TLApplication{
        BRAIN_WARS(0),
        BRAIN_DOTS(1),
        CRAFT_WARRIORS(2),
        SIZE(3);

        private final int code;

        TLApplication(int code) {
            this.code = code;
        }

        public String getPackageName() {
            switch (this) {
                case BRAIN_WARS:
                    return "jp.co.evrinia.brainwars";
                case BRAIN_DOTS:
                    return "jp.co.evrinia.braindots";
                case CRAFT_WARRIORS:
                    return "jp.co.evrinia.castle";
                default:
                    return "";
            }
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Overloads the enum's built-in valueOf(String). An unknown code returns SIZE rather than
         * null; for example, code 9 returns SIZE.
         */
        public static TLApplication valueOf(int code) {
            TLApplication[] applications = TLApplication.values();
            for(TLApplication application : applications) {
                if(application.getCode() == code) {
                    return application;
                }
            }

            return SIZE;
        }
    }

	/**
	 * アプリケーションのパッケージ名を返す
	 */
	private static String getCurrentPackageName()
	{
		String pkgName = null;
		
		Activity activity = Cocos2dxHelper.getActivity();
		
		try{
			// Takes the package name from the current activity's own component info.
			pkgName = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).packageName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		return pkgName;
	}
	
	/**
	 * アプリケーションストアのURLを返す
	 */
	public static String getApplicationStoreUrl(){
		// Appends the current package name as the id query parameter.
		return "https://play.google.com/store/apps/details?id=" + getCurrentPackageName();
	}

    public static String getCurrentExternalVersion(){
        Activity activity = Cocos2dxHelper.getActivity();

        String version = "";
        try {
            version = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    public static String getCurrentInternalVersion(){
        Activity activity = Cocos2dxHelper.getActivity();

        int internalVersion = 0;
        try {
            internalVersion = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The version code is returned as decimal text; for example, 42 becomes "42".
        return String.valueOf(internalVersion);
    }

    public static boolean isInstalled(int appCode) {
        try {
            Context context = Cocos2dxHelper.getActivity();
            PackageManager packageManager = context.getPackageManager();

            TLApplication tlApp = TLApplication.valueOf(appCode);
            String packageName = tlApp.getPackageName();
            // Only whether NameNotFoundException is thrown matters here; the returned info is not
            // used.
            packageManager.getApplicationInfo(packageName, 0);

            return true;
        }
        catch (PackageManager.NameNotFoundException e) {

        }

        return false;
    }
}
