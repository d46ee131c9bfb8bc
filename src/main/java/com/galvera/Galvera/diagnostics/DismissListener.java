/*
 * Clears DeviceInfo.dialog when the warning dialog is dismissed, so a later check may build and
 * show a new one.
 */
package com.galvera.Galvera.diagnostics;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DeviceInfo.dialog = null;
    }
}
