/*
 * Wraps one shared Google Analytics tracker for sending event and screen hits. initializeSDK must
 * run before sendEvent or sendScreen, because both use the static tracker it creates. Calling it
 * again replaces the tracker with one for the new id.
 */
package jp.co.evrinia.libtlcore_old.util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AnalyticsUtils {
    private static Tracker tracker;

    public static void initializeSDK(String analyticsId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(Cocos2dxActivity.getContext());
        tracker = analytics.newTracker(analyticsId);
    }

    public static void sendEvent(String category, String action, String label, int value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public static void sendScreen(String itemId) {
        // A null or empty id sends nothing. Otherwise the screen name is set on the tracker, so
        // later hits from it carry that name too.
        if(itemId != null && !itemId.isEmpty()) {
            tracker.setScreenName(itemId);

            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
