/*
 * Shows DeviceInfo's pending warning dialog when run on the UI thread.
 */
package com.galvera.Galvera.diagnostics;

final class ShowDialogRunnable implements Runnable {
    @Override
    public final void run() {
        DeviceInfo.dialog.show();
    }
}
