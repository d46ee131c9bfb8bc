/*
 * Turns the permission activity's result into PermissionListener calls: -1 passes the granted
 * permissions array as a list, 0 passes an exception wrapping the error string, and other codes
 * call neither.
 */
package com.galvera.Galvera.communication.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

import java.util.Arrays;

final class PermissionResultListener implements ActivityResultCallback
{
	final FacebookLoginActivity.PermissionListener listener;
	
	PermissionResultListener(final FacebookLoginActivity.PermissionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onResult(final int resultCode, final Intent intent, final Bundle extras) {
		switch (resultCode) {
			case -1: {
				// Arrays.asList gives a fixed-size list backed by the extras array.
				this.listener.onPermissions(Arrays.asList(extras.getStringArray("permissions")));
				break;
			}
			case 0: {
				this.listener.onError(new Exception(extras.getString("error")));
				break;
			}
		}
	}
}
