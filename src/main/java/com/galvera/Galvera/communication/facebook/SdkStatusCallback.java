package com.galvera.Galvera.communication.facebook;

import com.galvera.Galvera.communication.JsonRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the game status response into a single yes or no for the Facebook SDK.
 */
final class SdkStatusCallback implements JsonRequestCallback
{
	final SdkEnabledCallback callback;
	
	SdkStatusCallback(final SdkEnabledCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onProgress(final long n) {
	}
	
	@Override
	public final void onError(final Exception ex) {
		final Object[] array = new Object[1];
		array[0] = ex;
		// Any request error counts as disabled.
		this.callback.onResult(false);
	}
	
	// should use 'result.facebook_sdk_enabled' field result, default false if any error
	@Override
	public final void onSuccess(final Object jsonObject) {
		final JSONObject result = (JSONObject) jsonObject;
		final Object[] array = new Object[1];
		array[0] = result.toString();
		try {
			// A missing field yields false. A value getBoolean cannot read lands in the catch and
			// also yields false.
			this.callback.onResult(result.has("facebook_sdk_enabled") && result.getBoolean("facebook_sdk_enabled"));
		} 
		catch (final JSONException ex) {
			final Object[] array2 = new Object[1];
			array2[0] = ex;
			this.callback.onResult(false);
		}
	}
}
