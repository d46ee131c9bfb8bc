/*
 * Checks the static helpers of DeviceUtils, ApplicationUtils and AnalyticsUtils, which take no
 * context, against a Robolectric activity built before each test. The checks cover locale codes, a
 * kept install id, the mail and exit intents, the push token, package versions, installed checks
 * and the analytics hits sent. Global state that a test changes, such as the default locale or the
 * sender id in ResourceIdHolder, is put back in a finally block.
 */
package jp.co.evrinia.libtlcore_old.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galvera.Galvera.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.evrinia.libtlcore_old.resource.ResourceIdHolder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Cocos2dxActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    @Test
    public void languageCodesMarkTheChineseScripts() {
        Locale locale = Locale.getDefault();
        try {
            // Chinese is split by script: the traditional locale must give "zh-Hant" and the
            // simplified one "zh-Hans", while other languages give the bare language code.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-Hant", DeviceUtils.getLanguageCode());
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-Hans", DeviceUtils.getLanguageCode());
            Locale.setDefault(Locale.JAPAN);
            assertEquals("ja", DeviceUtils.getLanguageCode());
            assertEquals("JP", DeviceUtils.getCountryCode());
        } finally {
            // Locale.setDefault is JVM-wide, so the old default is restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theInstallIdIsKeptAndTheIntentsStart() {
        String uuid = DeviceUtils.getUUID();
        // 36 characters is the canonical UUID text, 32 hex digits and 4 hyphens. The repeat call
        // must return the same id, so it is kept rather than made anew.
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceUtils.getUUID());

        DeviceUtils.openMailer("a@b.jp", "Hello", "Body");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Subject and body travel as query parameters of a single mailto URI.
        assertEquals("mailto:a@b.jp?subject=Hello&body=Body", mail.getDataString());

        DeviceUtils.exitApplication();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theDeviceTokenIsRegisteredForTheSenderIdHandedIn() {
        // Without a sender id resource (id 0) the token is the empty string, not null.
        assertEquals("", DeviceUtils.getDeviceToken());
        ResourceIdHolder.getInstance().setSenderIdResId(R.string.gcm_sender_id);
        try {
            assertEquals(GoogleCloudMessaging.getInstance(game).register(game.getString(R.string.gcm_sender_id)),
                    DeviceUtils.getDeviceToken());
        } finally {
            ResourceIdHolder.getInstance().setSenderIdResId(0);
        }
    }

    @Test
    public void applicationHelpersReadThePackage() {
        assertEquals("https://play.google.com/store/apps/details?id=com.galvera.Galvera",
                ApplicationUtils.getApplicationStoreUrl());
        assertEquals("1.0.0", ApplicationUtils.getCurrentExternalVersion());
        assertEquals("1", ApplicationUtils.getCurrentInternalVersion());
        // isInstalled takes a number rather than a package name: 1 turns true only once the
        // package below is installed, while 3 stays false.
        assertFalse(ApplicationUtils.isInstalled(1));
        PackageInfo dots = new PackageInfo();
        dots.packageName = "jp.co.evrinia.braindots";
        shadowOf(game.getPackageManager()).installPackage(dots);
        assertTrue(ApplicationUtils.isInstalled(1));
        assertFalse(ApplicationUtils.isInstalled(3));
    }

    @Test
    public void analyticsSendsEventsAndNamedScreens() {
        AnalyticsUtils.initializeSDK("UA-1");
        AnalyticsUtils.sendEvent("stage", "clear", "1-1", 300);
        // An empty screen name sends nothing, which is why only two hits are recorded: the event
        // and the "title" screen.
        AnalyticsUtils.sendScreen("");
        AnalyticsUtils.sendScreen("title");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(game).getHits();
        assertEquals(2, hits.size());
        assertEquals("UA-1", hits.get(0).get("&tid"));
        assertEquals("clear", hits.get(0).get("&ea"));
        // The numeric event value 300 comes back as the string "300".
        assertEquals("300", hits.get(0).get("&ev"));
        assertEquals("screenview", hits.get(1).get("&t"));
        assertEquals("title", hits.get(1).get("&cd"));
    }
}
