/*
 * Exercises GooglePlayGameServicesUtils and its manager singleton under Robolectric: sign-in,
 * sign-out and resolution flows, achievements and leaderboards, player data, and cloud saves with
 * sync and conflict handling. Every call that queues work is followed by settle(), so the main
 * looper, the serial background executor and the GL thread have run before anything is asserted.
 * Native callbacks are checked by counting log messages that contain their names. Each test builds
 * a PlayGamesFixture, whose second client on the same account plays the other device that reads
 * and writes the cloud snapshots.
 */
package jp.co.evrinia.libtlcore.google;

import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.OTHER_PREFIX;
import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.logged;
import static jp.co.evrinia.libtlcore.google.PlayGamesFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.snapshot.Snapshot;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesManagerTest {

	/**
	 * Built anew for each test, so every test gets a fresh activity and a freshly added account,
	 * while the manager keeps its state across tests.
	 */
	private PlayGamesFixture fixture;

	@Before
	public void setUp() throws Exception {
		// The fixture's save and load calls go through GooglePlayGameServicesUtils, and the single
		// profile pair gives the account a display_name entry that getName returns after sign-in.
		fixture = new PlayGamesFixture(GooglePlayGameServicesUtils::saveData, GooglePlayGameServicesUtils::loadData,
				"display_name", "Ann");
		// the manager is one per process: each test starts signed out, syncing every allowed save
		GooglePlayGameServicesUtils.signOut();
		GooglePlayGameServicesUtils.setSaveSyncFrequency(1);
		// Settling here lets the sign-out finish before the test starts, so a test that counts
		// disconnect reports compares against the count it reads just before signing out.
		settle();
	}

	/**
	 * Passing false asks for no sign-in UI: with no account this only reports a failed connect and
	 * starts no activity, as the resolution test shows.
	 */
	private static void signIn() throws Exception {
		GooglePlayGameServicesUtils.signIn(false);
		settle();
	}

	private static void sync(String key) throws Exception {
		GooglePlayGameServicesUtils.syncData(key);
		settle();
	}

	/**
	 * nativeConnectCallback is reported on every sign-in, including one made while already
	 * connected, so the count goes from 1 to 2.
	 */
	@Test
	public void signInConnectsAndReportsAlsoWhenConnected() throws Exception {
		signIn();
		assertTrue(GooglePlayGameServicesUtils.isConnected());
		assertEquals(1, logged("nativeConnectCallback"));

		signIn();
		assertTrue(GooglePlayGameServicesUtils.isConnected());
		assertEquals(2, logged("nativeConnectCallback"));
	}

	@Test
	public void signOutDisconnectsAndReportsOnce() throws Exception {
		signIn();
		// Read first, so only the report caused by the sign-out below is counted.
		int reported = logged("nativeDisconnectCallback");
		GooglePlayGameServicesUtils.signOut();
		settle();
		assertFalse(GooglePlayGameServicesUtils.isConnected());
		assertEquals(reported + 1, logged("nativeDisconnectCallback"));
	}

	@Test
	public void aFirstSignInWithNoAccountStartsTheResolutionAndConnectsAfterIt() throws Exception {
		AccountManager.get(fixture.activity).removeAccountExplicitly(fixture.account);
		// The failure still counts as a connect report, which is why the count is 1 while
		// isConnected is never asserted true here.
		signIn(); // a reconnect, no sign-in asked: reported as failed
		assertEquals(1, logged("nativeConnectCallback"));
		assertNull(shadowOf(fixture.activity).getNextStartedActivityForResult());

		// Passing true starts the resolution activity and reports nothing yet, so the count stays
		// at 1 until the result comes back.
		GooglePlayGameServicesUtils.signIn(true);
		settle();
		ShadowActivity.IntentForResult resolution = shadowOf(fixture.activity).getNextStartedActivityForResult();
		assertEquals(200001, resolution.requestCode);
		assertEquals(1, logged("nativeConnectCallback"));

		// The account is re-added before the result is handed over, because with no account the
		// connection fails, as the first call showed.
		AccountManager.get(fixture.activity).addAccountExplicitly(fixture.account, null, null);
		GooglePlayGameServicesManager.getInstance().handleActivityResult(resolution.requestCode, Activity.RESULT_OK);
		settle();
		assertTrue(GooglePlayGameServicesUtils.isConnected());
		assertEquals(2, logged("nativeConnectCallback"));
	}

	@Test
	public void achievementsAreKeptAndShownForResult() throws Exception {
		// Sent while signed out, so it must not appear in the unlocked bundle below.
		GooglePlayGameServicesUtils.unlockAchievement("ignored while signed out");
		signIn();
		GooglePlayGameServicesUtils.unlockAchievement("first win");
		GooglePlayGameServicesUtils.incrementAchievement("hundred wins", 2);
		GooglePlayGameServicesUtils.displayAchievements();

		// The achievements intent carries an unlocked bundle of booleans and a steps bundle of
		// ints, both keyed by achievement id; a single increment of 2 shows as 2 steps.
		ShadowActivity.IntentForResult shown = shadowOf(fixture.activity).getNextStartedActivityForResult();
		assertEquals(200003, shown.requestCode);
		assertTrue(shown.intent.getBundleExtra("unlocked").getBoolean("first win"));
		assertFalse(shown.intent.getBundleExtra("unlocked").containsKey("ignored while signed out"));
		assertEquals(2, shown.intent.getBundleExtra("steps").getInt("hundred wins"));
	}

	@Test
	public void scoresAreSubmittedAndTheLeaderboardShownForResult() throws Exception {
		signIn();
		GooglePlayGameServicesUtils.submitScoreLeaderboard("stage 1", 30);
		GooglePlayGameServicesUtils.displayLeaderboard("stage 1");

		// The leaderboard intent names the leaderboard in a string extra and carries the submitted
		// scores as longs keyed by leaderboard id.
		ShadowActivity.IntentForResult shown = shadowOf(fixture.activity).getNextStartedActivityForResult();
		assertEquals(200002, shown.requestCode);
		assertEquals("stage 1", shown.intent.getStringExtra("leaderboard"));
		assertEquals(30, shown.intent.getBundleExtra("scores").getLong("stage 1"));
	}

	@Test
	public void playerDataComesFromTheSignedInPlayer() throws Exception {
		// Signed out, the id and name are empty strings rather than null.
		assertEquals("", GooglePlayGameServicesUtils.getId());
		assertEquals("", GooglePlayGameServicesUtils.getName());
		signIn();
		// The expected id is read through a second client on the same account, so it is the same
		// signed-in player; the email stays empty even when signed in.
		assertEquals(Games.Players.getCurrentPlayerId(fixture.otherDevice()), GooglePlayGameServicesUtils.getId());
		assertEquals("Ann", GooglePlayGameServicesUtils.getName());
		assertEquals("", GooglePlayGameServicesUtils.getEmail());
	}

	@Test
	public void theFirstAndThenEveryThirdSaveReachTheCloudWithAFrequencyOfThree() throws Exception {
		// Trace with frequency 3: save 1 (sync allowed) reaches the cloud, saves 2 (allowed) and 3
		// (not allowed) do not, and save 4 (allowed) reaches it again.
		signIn();
		GooglePlayGameServicesUtils.setSaveSyncFrequency(3);
		fixture.save("freq3", "1", true);
		// The stored local form (prefix and Base64) is captured now, because the cloud holds that
		// same form and must still equal it after saves 2 and 3.
		String first = fixture.local("freq3");
		fixture.save("freq3", "2", true);
		fixture.save("freq3", "3", false);
		assertEquals(first, fixture.cloud("freq3"));
		fixture.save("freq3", "4", true);
		assertEquals(fixture.local("freq3"), fixture.cloud("freq3"));
	}

	@Test
	public void loadStripsTheDevicePrefixAndIsEmptyWhenAbsent() throws Exception {
		// Saved while signed out and without sync, so only the local copy is read back.
		fixture.save("load", "level 7", false);
		assertEquals("level 7", fixture.load("load"));
		// An absent key yields a buffer whose position is 0, which fixture.load turns into an
		// empty string after flipping it.
		assertEquals(0, GooglePlayGameServicesUtils.loadData("absent").position());
	}

	@Test
	public void removeDeletesLocalAndCloudData() throws Exception {
		signIn();
		fixture.save("remove", "gold", true);
		GooglePlayGameServicesUtils.removeData("remove");
		settle();
		assertEquals("", fixture.load("remove"));
		assertEquals("", fixture.cloud("remove"));

		// a remove right after a save that still waits for the cloud removes what that save writes
		CountDownLatch busy = new CountDownLatch(1);
		// Occupies the serial executor that settle() drains, so any work the save queues there
		// cannot start until the latch is released after removeData has been called.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		GooglePlayGameServicesUtils.saveData("remove", ByteBuffer.wrap("silver".getBytes()), true);
		GooglePlayGameServicesUtils.removeData("remove");
		// Released only after both calls, so the save's queued work runs after the remove was
		// requested.
		busy.countDown();
		settle();
		assertEquals("", fixture.cloud("remove"));
	}

	@Test
	public void syncTakesDataSavedByAnotherDeviceAndPushesItWithTheNextSave() throws Exception {
		signIn();
		fixture.save("other", "mine", true);
		// OTHER_PREFIX differs from this device's prefix, so the cloud copy now looks like another
		// device wrote it.
		fixture.saveFromOtherDevice("other", OTHER_PREFIX, "theirs");
		sync("other");
		// The sync replaces the local value, and the data-changed and sync-finished callbacks are
		// each reported exactly once.
		assertEquals("theirs", fixture.load("other"));
		assertEquals(1, logged("nativeDataChangedExternallyCallback"));
		assertEquals(1, logged("nativeSyncFinishedCallback"));

		// allowSync is false here, yet the cloud ends up equal to the local value, because the
		// sync that took the other device's data makes the next save push.
		fixture.save("other", "next", false);
		assertEquals(fixture.local("other"), fixture.cloud("other"));
	}

	@Test
	public void syncKeepsLocalDataWhenThisDeviceSavedTheCloudCopy() throws Exception {
		signIn();
		fixture.save("own", "mine", true);
		// The cloud copy carries this device's own prefix, so the sync keeps the local value and
		// reports no external change while still reporting that it finished.
		sync("own");
		assertEquals("mine", fixture.load("own"));
		assertEquals(0, logged("nativeDataChangedExternallyCallback"));
		assertEquals(1, logged("nativeSyncFinishedCallback"));
	}

	@Test
	public void aConflictKeepsTheLatestSnapshotFromAnotherDevice() throws Exception {
		signIn();
		// The last save opens a conflict against the other device's commit; because that snapshot
		// carries a different prefix, its data wins and is written back so local and cloud agree.
		fixture.saveAfterOtherDevice("conflict", OTHER_PREFIX, "theirs");
		assertEquals("theirs", fixture.load("conflict"));
		assertEquals(fixture.local("conflict"), fixture.cloud("conflict"));
		assertEquals(1, logged("nativeDataChangedExternallyCallback"));
	}

	@Test
	public void aConflictKeepsTheConflictingSnapshotWhenBothPrefixesMatchOrTheLatestHasNone() throws Exception {
		signIn();
		// When the conflicting snapshot has this device's prefix, or an empty prefix and empty
		// data below, the newer local save is kept and no external change is reported.
		fixture.saveAfterOtherDevice("same prefix", fixture.prefix(), "theirs");
		assertEquals("newer", fixture.load("same prefix"));
		assertEquals(fixture.local("same prefix"), fixture.cloud("same prefix"));

		fixture.saveAfterOtherDevice("no prefix", "", "");
		assertEquals("newer", fixture.load("no prefix"));
		assertEquals(fixture.local("no prefix"), fixture.cloud("no prefix"));
		assertEquals(0, logged("nativeDataChangedExternallyCallback"));
	}

	@Test
	public void syncGivesUpAfterTwentyConflicts() throws Exception {
		signIn();
		fixture.save("conflicts", "mine", true);
		GoogleApiClient other = fixture.otherDevice();
		List<Snapshot> stale = new ArrayList<>();
		// All 21 snapshots are opened from the same cloud state before any of them is committed.
		for (int i = 0; i < 21; i++) {
			stale.add(fixture.open(other, "conflicts"));
		}
		for (Snapshot snapshot : stale) {
			// Each commit writes OTHER_PREFIX followed by a fixed Base64 payload, the stored form
			// another device would leave.
			snapshot.getSnapshotContents().writeBytes((OTHER_PREFIX + "dGhlaXJz").getBytes());
			Games.Snapshots.commitAndClose(other, snapshot, null);
		}
		sync("conflicts");
		// Giving up keeps the local value and logs the too-many-conflicts message exactly once.
		assertEquals("mine", fixture.load("conflicts"));
		assertEquals(1, logged("Too many conflict data."));
	}

	@Test
	public void signInResultConnectsWhenOkAndReportsAFailureOtherwise() throws Exception {
		GooglePlayGameServicesManager manager = GooglePlayGameServicesManager.getInstance();
		// A cancelled sign-in result leaves the manager disconnected but still reports one connect
		// callback for the failure.
		manager.handleActivityResult(manager.getSignInRequestCode(), Activity.RESULT_CANCELED);
		settle();
		assertFalse(manager.isConnected());
		assertEquals(1, logged("nativeConnectCallback"));

		manager.handleActivityResult(manager.getSignInRequestCode(), Activity.RESULT_OK);
		settle();
		assertTrue(manager.isConnected());
	}

	@Test
	public void achievementsResultAskingToReconnectDisconnects() throws Exception {
		signIn();
		GooglePlayGameServicesManager manager = GooglePlayGameServicesManager.getInstance();
		// A reconnect-required result from the achievements screen disconnects the manager.
		manager.handleActivityResult(manager.getAchievementsRequestCode(), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		settle();
		assertFalse(manager.isConnected());
	}
}
