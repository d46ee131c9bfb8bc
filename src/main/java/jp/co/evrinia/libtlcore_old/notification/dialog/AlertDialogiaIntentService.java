/*
 * Handles each incoming intent on the IntentService worker thread by re-sending its "title" and
 * "message" string extras in a "TIMER_FINISHED" broadcast. Its startActivity override uses the
 * same filter as the alert activity: share intents, intents whose data URI has a path, and schemes
 * containing "market" are dropped without launching.
 */
package jp.co.evrinia.libtlcore_old.notification.dialog;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class AlertDialogiaIntentService extends IntentService {

	public AlertDialogiaIntentService() {
		super(AlertDialogiaIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Intent i = new Intent();
		i.setAction("TIMER_FINISHED");
		Bundle extras = intent.getExtras();
		i.putExtra("title", extras.getString("title"));
		i.putExtra("message", extras.getString("message"));
		
		this.sendBroadcast(i);
	}
	
	@Override
	public void startActivity(Intent intent) {
		if (intent == null) {
			return;
		}
		
		Uri uri = intent.getData();
		String action = intent.getAction();
		
		if ((action != null && action.equals(Intent.ACTION_SEND))
				|| (uri != null && (!TextUtils.isEmpty(uri.getPath()) || (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().contains("market"))))) {
			// 共有・パス付きURI・マーケットのインテントは起動させない
			return;
		}
		
		Log.e("WWW", "intent:" + intent);
		
		super.startActivity(intent);
	}
}
