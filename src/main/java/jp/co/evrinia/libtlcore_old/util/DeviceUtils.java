/*
 * Gives the Cocos2d-x layer device facts and actions: OS version, language and country codes,
 * model, maker, a per-install id, a push registration token, the raw time-zone offset, and opening
 * a browser or mail app. Most values come straight from Build, Locale and TimeZone. The install id
 * is generated once and kept in default shared preferences. The token call reads its sender id
 * from ResourceIdHolder, so that id must be set first.
 */
package jp.co.evrinia.libtlcore_old.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.evrinia.libtlcore_old.resource.ResourceIdHolder;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * デバイス依存のユーティリティクラス
 */
public class DeviceUtils {

	public static void exitApplication() {
		// Finishes only the current Cocos2d-x activity; the process itself is not ended here.
		Cocos2dxHelper.getActivity().finish();
	}

	/**
	 * OS バージョンを返す
	 */
	public static String getOSVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * デバイスの言語を返す
	 */
	public static String getLanguageCode()
	{
		String language = Locale.getDefault().getLanguage();
		// For example, zh with country TW gives "zh-Hant", zh with CN gives "zh-Hans", and ja
		// stays "ja".
		if (language.equals("zh")) {
			// 中国語の場合は台湾なら繁体字、それ以外は簡体字を付ける
			if (Locale.getDefault().getCountry().equals("TW")) {
				language += "-Hant";
			} else {
				language += "-Hans";
			}
		}

		return language;
	}

	/**
	 * デバイスの国コード
	 */
	public static String getCountryCode(){
	    String code = Locale.getDefault().getCountry().toUpperCase();
	    
	    if(code == null || code.isEmpty()){
	        code = "";
	    }
	    
	    return code;
	}
	
	/**
	 * デバイスの機種を返す
	 */
	public static String getModel(){
		return Build.MODEL;
	}
	
	/**
	 * デバイスの製造企業を返す
	 */
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * インストール毎にユニークなIDを返す
	 */
	public static String getUUID()
	{
		final String KEY_UUID = "braindots_uuid";

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Cocos2dxHelper.getActivity().getApplicationContext());
		// An empty stored value counts as missing, so a fresh UUID is generated and saved.
		String uuid = preference.getString(KEY_UUID, "");

		if (!uuid.isEmpty()) {
			return uuid;
		}

        String newUuid = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_UUID, newUuid);
		// commit writes synchronously, so the id is stored before it is returned.
		editor.commit( );

		return newUuid;
	}

	/**
	 * GCMのデバイストークンを返す
	 */
	public static String getDeviceToken()
	{
		String token = "";

		Activity activity = Cocos2dxHelper.getActivity();
		try {
			Context context = activity.getApplicationContext();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

			// register blocks on network I/O; on any exception the error is logged and the empty
			// token is returned.
			token = gcm.register(
					context.getString(ResourceIdHolder.getInstance().getSenderIdResId()));
		} catch (Exception e) {
			Log.e(DeviceUtils.class.getSimpleName(), String.valueOf(e.getMessage()));

			for (StackTraceElement elem : e.getStackTrace()) {
				Log.e(DeviceUtils.class.getSimpleName(), elem.toString());
			}
		}

		return token;
	}

	/**
	 * UTCからのタイムゾーンの相対時間を返す
	 */
	public static int getUtcOffsetInMilliseconds()
	{
		TimeZone tz = TimeZone.getDefault();
		// The raw offset leaves out daylight saving; for UTC+9 it is 32400000.
		return tz.getRawOffset();
	}
	
	/**
	 * URLをブラウザで開く
	 * @param url 開きたいURL
	 */
	public static void openUrl(String url)
	{
		try {
			Intent intent = new Intent(
			        Intent.ACTION_VIEW,
			        Uri.parse(url));
			
			Cocos2dxHelper.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * mailer起動
	 * @param address 宛先
	 * @param subject 件名
	 * @param body 本文
	 */
	public static void openMailer(String address, String subject, String body)
	{
		// The subject and body are encoded, so characters such as & # ? % and line breaks stay in
		// their own field.
		DeviceUtils.openUrl("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
	}
}
