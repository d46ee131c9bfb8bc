/*
 * Provides the shared environment for both managers' tests: a Robolectric Cocos2dxActivity with a
 * Google account whose user data comes from name/value pairs, plus the save and load calls of
 * whichever Utils class is under test, passed in as method references. Another device is simulated
 * by connecting a separate GoogleApiClient on the same activity and reading or writing snapshots
 * through it directly, which is how cloud() observes what the game stored. settle() is the
 * synchronization point, and save() calls it itself, so by the time save() returns, the work that
 * save queued has run.
 */
package jp.co.evrinia.libtlcore.google;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.nio.ByteBuffer;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's activity with a Google account on the device, the game's save and load calls (of
 * either manager's Utils), and another device on that account.
 */
public class PlayGamesFixture {

	/**
	 * Matches the saveData signature so either Utils class's method reference fits.
	 */
	public interface Save {
		void saveData(String key, ByteBuffer data, boolean allowSync);
	}

	/**
	 * 32 characters long, the same length prefix() cuts from a stored value.
	 */
	public static final String OTHER_PREFIX = "0123456789abcdef0123456789abcdef";
	/**
	 * Only created, not started or resumed.
	 */
	public final Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).create().get();
	public final Account account = new Account("ann@example.com", "com.google");

	private final Save save;
	private final Function<String, ByteBuffer> load;

	/**
	 * profile is read as key/value pairs; for example ("display_name", "Ann") gives one user-data
	 * entry, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	public PlayGamesFixture(Save save, Function<String, ByteBuffer> load, String... profile) {
		this.save = save;
		this.load = load;
		Bundle data = new Bundle();
		for (int i = 0; i < profile.length; i += 2) {
			data.putString(profile[i], profile[i + 1]);
		}
		AccountManager.get(activity).addAccountExplicitly(account, null, data);
	}

	/** Runs what the main thread, the background tasks and the GL thread have queued. */
	public static void settle() throws Exception {
		// The main looper runs first, so work it posts to the executor or the GL thread is picked
		// up by the waits below.
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> tasks = new FutureTask<>(() -> null);
		// The serial executor runs its tasks one after another in order, so get returns only after
		// every task queued before this empty one has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(tasks);
		tasks.get();
		FutureTask<Void> gl = new FutureTask<>(() -> null);
		Cocos2dxHelper.runOnGLThread(gl);
		gl.get();
	}

	public static int logged(String text) {
		// Counts every log entry whose message contains text as a substring, whatever its tag; a
		// null message is compared as "null".
		return (int) ShadowLog.getLogs().stream().filter(log -> String.valueOf(log.msg).contains(text)).count();
	}

	public void save(String key, String data, boolean allowSync) throws Exception {
		save.saveData(key, ByteBuffer.wrap(data.getBytes()), allowSync);
		settle();
	}

	public String load(String key) {
		// The load function leaves the position at the end of the data, so flip sets the limit
		// there and rewinds to 0; data of 7 bytes gives 7 remaining bytes.
		ByteBuffer buffer = (ByteBuffer) load.apply(key).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new String(bytes);
	}

	/** The game, signed in, saves from the snapshot its last save left open after another device saved. */
	public void saveAfterOtherDevice(String key, String prefix, String theirs) throws Exception {
		// Saving with sync leaves this device's snapshot open, so the other device's commit in
		// between turns the third save into a conflict.
		save(key, "mine", true);
		saveFromOtherDevice(key, prefix, theirs);
		save(key, "newer", true);
	}

	/** This device's prefix, as its saves store it. */
	public String prefix() throws Exception {
		// Writes an empty value under the key "prefix" as a side effect, then takes the first 32
		// characters of its stored form.
		save("prefix", "", false);
		return local("prefix").substring(0, 32);
	}

	/** The value the game keeps locally under key (prefix and Base64). */
	public String local(String key) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
	}

	public GoogleApiClient otherDevice() throws Exception {
		// Each call builds and connects a new client, and settles so the connection is complete
		// before it is used.
		GoogleApiClient client = new GoogleApiClient.Builder(activity).build();
		client.connect();
		settle();
		return client;
	}

	public Snapshot open(GoogleApiClient client, String key) {
		// Creates the snapshot if it does not exist and blocks until the open completes; the
		// manual policy leaves conflicts to the caller.
		return Games.Snapshots.open(client, key, true, Snapshots.RESOLUTION_POLICY_MANUAL).await().getSnapshot();
	}

	/** The saved game as the cloud keeps it. */
	public String cloud(String key) throws Exception {
		// Returns the raw stored form, so it is compared with local() rather than load().
		return new String(open(otherDevice(), key).getSnapshotContents().readFully());
	}

	/** Another device saves data under key, the way the game stores it there. */
	public void saveFromOtherDevice(String key, String prefix, String data) throws Exception {
		GoogleApiClient other = otherDevice();
		Snapshot snapshot = open(other, key);
		snapshot.getSnapshotContents().writeBytes((prefix + Base64.encodeToString(data.getBytes(), Base64.DEFAULT)).getBytes());
		// Awaits the commit, so the other device's data is in the cloud before this method
		// returns.
		Games.Snapshots.commitAndClose(other, snapshot, null).await();
	}
}
