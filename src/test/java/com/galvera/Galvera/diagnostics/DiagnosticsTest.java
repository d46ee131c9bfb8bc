/*
 * Exercises GalveraLog and the DeviceInfo and DeviceId helpers against Robolectric's shadows of
 * the log, package manager, display, connectivity, settings and build. The helpers read the
 * activity given to Graph and cache some answers in static fields, so setUp hands over a fresh
 * host and forget resets those caches before a test depends on them. Each test changes one shadow
 * and reads the helper's answer, sometimes repeatedly, to show which values are cached and which
 * are read again.
 */
package com.galvera.Galvera.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvera.Galvera.communication.Graph;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
    }

    /** Clears what DeviceInfo and DeviceId cache for the whole process, as at a fresh start. */
    private static void forget(Class<?> owner, String... fields) throws Exception {
        for (String name : fields) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // screenSize is a double, so it goes back to -1.0, the value getScreenSize gives for
            // an empty display. The other fields are objects and go back to null.
            field.set(null, name.equals("screenSize") ? -1.0 : null);
        }
    }

    @Test
    public void logLevelsFollowTheirSwitchesAndNameTheCaller() {
        ShadowLog.clear();
        GalveraLog.info("hello");
        GalveraLog.warn("careful");
        // A null message is still logged, at ERROR, as a warning against empty messages.
        GalveraLog.error(null);
        GalveraLog.enabled = false;
        GalveraLog.info("dropped");
        GalveraLog.enabled = true;
        GalveraLog.warningEnabled = false;
        GalveraLog.warn("dropped");
        GalveraLog.warningEnabled = true;
        // With infoEnabled off, even an error call is dropped, so none of the three dropped lines
        // adds an entry.
        GalveraLog.infoEnabled = false;
        GalveraLog.error("dropped");
        GalveraLog.infoEnabled = true;

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Galvera");
        assertEquals(3, logs.size());
        assertLogged(logs.get(0), Log.INFO, "hello");
        assertLogged(logs.get(1), Log.WARN, "careful");
        assertLogged(logs.get(2), Log.ERROR, "DO NOT USE EMPTY MESSAGES.*");
    }

    private void assertLogged(ShadowLog.LogItem item, int type, String message) {
        // Each message starts with the caller's class, method and line, then " :: ", so the
        // pattern accepts any line number.
        String caller = getClass().getName() + ".logLevelsFollowTheirSwitchesAndNameTheCaller() (line:";
        assertEquals(type, item.type);
        assertTrue(item.msg, item.msg.matches(Pattern.quote(caller) + "\\d+\\) :: " + message));
    }

    @Test
    public void packagesFeaturesAndPermissionsComeFromThePackageManager() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(host.getPackageManager()).installPackage(game);
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA_FRONT;
        shadowOf(host.getPackageManager()).addSystemAvailableFeature(camera);
        PackageInfo self = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        self.requestedPermissions = new String[] {"android.permission.CAMERA"};
        self.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};

        assertTrue(DeviceInfo.isPackageInstalled("com.example.game"));
        assertFalse(DeviceInfo.isPackageInstalled("com.example.missing"));
        assertTrue(DeviceInfo.hasFrontCamera());
        // No microphone feature and no RECORD_AUDIO permission were added to the shadow, so both
        // of these checks answer false.
        assertFalse(DeviceInfo.hasMicrophone());
        assertTrue(DeviceInfo.hasCameraPermission());
        assertFalse(DeviceInfo.hasRecordAudioPermission());
        Graph.setActivity(null);
        // Without an activity the check answers false rather than failing.
        assertFalse(DeviceInfo.isPackageInstalled("com.example.game"));
    }

    @Test
    public void screenSizeTellsTabletsAndPhonesApart() throws Exception {
        assertEquals(-1.0, screen(0, 0, 160, 160f), 0);
        // Worked example: 320 × 470 px at 160 dpi is 2 by 2.94 in, and √(4 + 8.63) ≈ 3.55 in,
        // which counts as a phone.
        assertEquals(3.55, screen(320, 470, 160, 160f), 0.01);
        assertTrue(DeviceInfo.isPhone());
        assertFalse(DeviceInfo.isTablet());
        // 900 × 1600 at 300 dpi is 3 by 5.33 in, giving √37.44 ≈ 6.12. 1280 × 800 at 160 dpi is 8
        // by 5 in, giving √89 ≈ 9.43.
        assertEquals(6.12, screen(900, 1600, 300, 300f), 0.01);
        assertFalse(DeviceInfo.isPhone());
        assertEquals(9.43, screen(1280, 800, 160, 160f), 0.01);
        assertTrue(DeviceInfo.isTablet());
        assertTrue(DeviceInfo.isPhone());
    }

    private double screen(int width, int height, int densityDpi, float dpi) throws Exception {
        ShadowDisplay display = shadowOf(host.getWindowManager().getDefaultDisplay());
        display.setWidth(width);
        display.setHeight(height);
        display.setDensityDpi(densityDpi);
        display.setXdpi(dpi);
        display.setYdpi(dpi);
        // The caches are cleared after the display changes; otherwise the first size measured
        // would be returned again.
        forget(DeviceInfo.class, "displayMetrics", "screenSize");
        return DeviceInfo.getScreenSize();
    }

    @Test
    public void connectionTypeAndSpeedFollowTheActiveNetwork() {
        // A null active network reads as none and is not fast. Wifi is fast, and mobile is fast on
        // LTE but not on EDGE, so speed follows the mobile subtype.
        assertEquals("none", network(null));
        assertFalse(DeviceInfo.isConnectionFast());
        assertEquals("wifi", network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertTrue(DeviceInfo.isConnectionFast());
        assertTrue(DeviceInfo.isWifiConnected());
        assertEquals("mobile", network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED)));
        assertTrue(DeviceInfo.isConnectionFast());
        assertFalse(DeviceInfo.isWifiConnected());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertFalse(DeviceInfo.isConnectionFast());
    }

    private String network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) host.getSystemService("connectivity");
        shadowOf(manager).setActiveNetworkInfo(info);
        return DeviceInfo.getConnectionType();
    }

    @Test
    public void dontKeepActivitiesShowsOneDialogAtATime() {
        ContentResolver resolver = host.getContentResolver();
        Settings.Global.putInt(resolver, "always_finish_activities", 0);
        assertFalse(DeviceInfo.isDontKeepActivitiesEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the setting on, the first check shows an alert, and the second keeps that same
        // dialog rather than opening another. Dismissing it clears DeviceInfo.dialog once the
        // looper runs.
        Settings.Global.putInt(resolver, "always_finish_activities", 1);
        assertTrue(DeviceInfo.isDontKeepActivitiesEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(DeviceInfo.isDontKeepActivitiesEnabled());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeviceInfo.dialog);
    }

    @Test
    public void rootedWhenBuiltWithTestKeys() {
        // Only the build tags decide here: release-keys reads as not rooted and test-keys as
        // rooted.
        ShadowBuild.setTags("release-keys");
        assertFalse(DeviceInfo.isRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(DeviceInfo.isRooted());
    }

    @Test
    public void deviceIdIsUnknownWithoutAnActivityThenCachedWithItsHash() throws Exception {
        // Both caches are cleared so that the answer without an activity is worked out fresh.
        forget(DeviceId.class, "androidId", "hashedAndroidId");
        Graph.setActivity(null);
        // The unknown answer is not cached, because the next call, made with an activity, reads
        // the real setting.
        assertEquals("unknown", DeviceId.getAndroidId());

        Graph.setActivity(host);
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceId.getAndroidId());
        String hashed = DeviceId.getHashedAndroidId();
        // The hash is 256 bits written as 64 lowercase hex digits.
        assertTrue(hashed.matches("[0-9a-f]{64}"));
        assertEquals("4f32044a655f32e8528edea64dbfd11cba810b8790e6e6e23d28ad3a75980734", hashed);

        // After the first read both values are cached for the process, so a changed setting alters
        // neither.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals("a1b2c3", DeviceId.getAndroidId());
        assertEquals(hashed, DeviceId.getHashedAndroidId());
    }
}
