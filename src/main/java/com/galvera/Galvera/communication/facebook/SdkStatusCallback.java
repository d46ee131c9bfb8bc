/*
 * Adapts a JSON request about the current game to an SdkEnabledCallback, reporting true only when
 * facebook_sdk_enabled reads as true; errors report false and progress is ignored.
 */
package com.galvera.Galvera.communication.facebook;

import com.galvera.Galvera.communication.JsonRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class SdkStatusCallback implements JsonRequestCallback
{
	final SdkEnabledCallback callback;
	
	SdkStatusCallback(final SdkEnabledCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onProgress(final long progress) {
	}
	
	@Override
	public final void onError(final Exception ex) {
		this.callback.onResult(false);
	}
	
	// should use 'result.facebook_sdk_enabled' field result, default false if any error
	@Override
	public final void onSuccess(final Object jsonObject) {
		final JSONObject result = (JSONObject) jsonObject;
		try {
			// getBoolean also accepts the strings "true" and "false"; any other value throws
			// JSONException, which reports false.
			this.callback.onResult(result.has("facebook_sdk_enabled") && result.getBoolean("facebook_sdk_enabled"));
		} 
		catch (final JSONException ex) {
			this.callback.onResult(false);
		}
	}
}
