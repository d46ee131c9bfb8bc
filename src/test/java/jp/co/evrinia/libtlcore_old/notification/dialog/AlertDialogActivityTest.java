/*
 * Checks that AlertDialogActivity shows the title and message extras in an AlertDialog inside a
 * DialogFragment tagged alert_dialog, that its positive button starts the launcher activity and
 * finishes, and that the activity's startActivity lets through only the bare https view among the
 * intents tried. Also checks that AlertDialogiaIntentService, when handling an intent, broadcasts
 * TIMER_FINISHED carrying the message.
 */
package jp.co.evrinia.libtlcore_old.notification.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    @Test
    public void theAlertOpensTheLauncherAndTheFilterRefusesOtherIntents() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, "com.galvera.Galvera.GameActivity");
        // Registers an activity with a MAIN/LAUNCHER filter in the shadow package manager, so the
        // positive button has a launcher to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Intent intent = new Intent(app, AlertDialogActivity.class)
                .putExtra("title", "Stamina").putExtra("message", "Full again");
        // setup() drives the activity through create, start and resume, and idling the main looper
        // lets the fragment transaction that shows the dialog run.
        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Stamina", shadowOf(dialog).getTitle());
        assertEquals("Full again", ((TextView) dialog.findViewById(android.R.id.message)).getText());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        // Taking the launcher intent here empties the started-activity queue, so the null check
        // below only sees the three intents that follow.
        assertEquals(launcher, shadow.getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // A send intent, a market link and an https link with a path are all kept from starting an
        // activity.
        activity.startActivity(new Intent(Intent.ACTION_SEND));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")));
        assertNull(shadow.getNextStartedActivity());
        // An https link with no path is passed through unchanged.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")));
        assertEquals("https://example.com", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void theServiceBroadcastsTheTimer() {
        AlertDialogiaIntentService service = Robolectric.buildIntentService(AlertDialogiaIntentService.class).create().get();
        // Called directly, so the broadcast is sent before this line returns.
        service.onHandleIntent(new Intent().putExtra("title", "Stamina").putExtra("message", "Full again"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast recorded by the application's shadow is the timer one, with the
        // message copied into it.
        assertEquals("TIMER_FINISHED", sent.get(0).getAction());
        assertEquals("Full again", sent.get(0).getStringExtra("message"));
    }
}
