/*
 * Keeps game save data in SharedPreferences as a device prefix followed by Base64 text, and
 * mirrors it to Google Play Games snapshots. The same GoogleApiClient also handles sign-in,
 * achievements and leaderboards. Local saves and loads run synchronously, while pushes, syncs and
 * remote deletes run as background work on AsyncTask's serial executor, so they run one after
 * another and share the per-key cache of open snapshots. syncSnapshot is the common path: it opens
 * a snapshot, resolves conflicts, and when the remote copy wins it overwrites the local value and
 * flags that the next save must be pushed. Results reach native code through the callbacks in
 * GooglePlayGameServicesUtils.
 */
package jp.co.evrinia.libtlcore.google;

import android.app.Activity;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import jp.co.evrinia.libtlcore_old.google.SyncSnapshotResult;

/**
 * Google Play ゲームサービス管理クラス
 * Google Play ゲームサービスの接続やクラウドセーブデータの同期などの操作を行う
 *
 * Singleton
 *
 */
public class GooglePlayGameServicesManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built eagerly when the class is initialized, so the constructor reads Cocos2dxActivity's
	 * context at that moment.
	 */
	private static GooglePlayGameServicesManager instance = new GooglePlayGameServicesManager(); // 唯一のインスタンス
	private final static int DEFAULT_SAVE_SYNC_FREQUENCY = 1;	// セーブデータ同期頻度のデフォルト値

	private GoogleApiClient apiClient;
	private int signInRequestCode;
	private int leaderboardRequestCode;
	private int achievementsRequestCode;
	/**
	 * Open snapshots per key, filled by syncSnapshot and emptied once a snapshot is committed,
	 * discarded or deleted; an entry means the snapshot is still open and can be written or
	 * deleted without reopening.
	 */
	private Map<String, Snapshot> snapshots;
	/**
	 * Lazily filled copy of the per-device prefix; see getSavedGamesDevicePrefix.
	 */
	private String devicePrefix;

	/**
	 * One digest shared by every md5Hex call; digest() resets it, so each call hashes only its own
	 * input.
	 */
	private static MessageDigest digest = null;
	private int saveSyncFrequency = DEFAULT_SAVE_SYNC_FREQUENCY;
	/**
	 * Starts at the frequency so the first save allowed to sync pushes at once: with the default
	 * of 1 the count becomes 2 after the first local save, 1 <= 2, so it pushes and resets to 0.
	 */
	private int unsyncedSaveCount = saveSyncFrequency;
	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * コンストラクタ
	 * privateにすることで、外部でのnewの記述をを禁止する
	 */
	private GooglePlayGameServicesManager() {

		this.snapshots = new HashMap<>();
		// Distinct codes that handleActivityResult matches against the request codes returned with
		// activity results.
		this.signInRequestCode = 200001;
		this.leaderboardRequestCode = 200002;
		this.achievementsRequestCode = 200003;
		// Every Games call below first checks this one client's connection.
		apiClient = new GoogleApiClient.Builder(Cocos2dxActivity.getContext())
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
			.build();
	}

	/**
	 * 唯一のインスタンスを取得
	 * @return 唯一のインスタンス
	 */
	public static GooglePlayGameServicesManager getInstance() {
		return instance;
	}

	/**
	 * 達成実績を表示
	 */
	public void showAchievements() {

		if (!isConnected()) {
			return;
		}

		Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), this.achievementsRequestCode);
	}

	/**
	 * データを削除する
	 * @param key セーブデータのキー
	 */
	public void removeData(String key) {

		Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeData() : key = " + key);

		// Local の SharedPreferences からデータを削除
		removeDataFromLocal(key);

		// 同期する (queued behind the save and sync tasks, which use the same snapshots)
		if (GooglePlayGameServicesManager.getInstance().isConnected()) {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					removeDataFromSavedGames(key);
				}
			});
		}
	}

	/**
	 * プレイヤーのIDを取得
	 * @return プレイヤーのID
	 */
	public String getPlayerId() {

		if (this.isConnected()) {
			return Games.Players.getCurrentPlayerId(apiClient);
		}

		return "";
	}

	/**
	 * 達成実績をアンロック
	 * @param achievementId 達成実績ID
	 */
	public void unlockAchievement(String achievementId) {

		if (!isConnected()) {
			return;
		}

		Games.Achievements.unlock(apiClient, achievementId);
	}

	/**
	 * 達成実績画面から帰ってきた際のリクエストコードを取得
	 * @return リクエストコード
	 */
	public int getAchievementsRequestCode() {
		return this.achievementsRequestCode;
	}

	/**
	 * リーダーボードから帰ってきた際のリクエストコードを取得
	 * @return リクエストコード
	 */
	public int getLeaderboardRequestCode() {
		return this.leaderboardRequestCode;
	}

	/**
	 * サインインから帰ってきた際のリクエストコードを取得
	 * @return リクエストコード
	 */
	public int getSignInRequestCode() {
		return this.signInRequestCode;
	}

	/**
	 * GoogleApiClient が接続されているかどうか調べる
	 * @return true: 接続している, false: 接続していない
	 */
	public boolean isConnected() {
		return apiClient.isConnected();
	}

	/**
	 * GoogleApiClient の接続に失敗した時のコールバック
	 * サインイン要求中で解決方法がある場合は、一度だけ解決画面を開く
	 * @param result
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// pendingSignIn is true only when signIn was called with signInAsked; clearing it before
		// opening the resolution makes a second failure in the same attempt report failure instead
		// of opening the screen again.
		if (this.pendingSignIn && result.hasResolution()) {
			this.pendingSignIn = false;
			try {
				// The outcome returns through handleActivityResult with signInRequestCode, which
				// reconnects, so no connect callback fires here yet.
				result.startResolutionForResult((Activity)Cocos2dxActivity.getContext(), this.signInRequestCode);
				return;
			}
			catch (IntentSender.SendIntentException e) {
				Log.w("TLCORE_GAME", e.getMessage());
			}
		}

		// Reached when no resolution is wanted or possible, or when starting it threw.
		GooglePlayGameServicesUtils.onConnectCallback(false);
	}

	/**
	 * GoogleApiClient の接続が利用可能な時のコールバック
	 * @param bundle
	 */
	@Override
	public void onConnected(Bundle bundle) {
		GooglePlayGameServicesUtils.onConnectCallback(true);
	}

	/**
	 * GoogleApiClient の接続が中断された時のコールバック
	 * @param cause
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects with pendingSignIn false, so a failed reconnection reports failure without
		// showing a sign-in screen.
		signIn(false);
	}

	private byte[] decodeBase64(String string) {
		return Base64.decode(string, Base64.DEFAULT);
	}

	private static String md5Hex(String data) {

		digest.update(data.getBytes());
		byte[] bytes = digest.digest();

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing 0x100 forces a three-digit hex string, so the substring keeps two digits with
			// any leading zero: byte 0x0a becomes 0x10a, "10a", then "0a". MD5's 16 bytes give 32
			// characters.
			buf.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1, 3));
		}

		return buf.toString();
	}

	/**
	 * メールアドレスを取得する
	 *
	 * 非サポートのため、常に空文字を返す
	 *
	 * @return メールアドレス
	 */
	public String getEmail() {
		return "";
	}

	/**
	 * プレイヤーの名前を取得
	 * @return プレイヤーの名前
	 */
	public String getPlayerName() {

		if (!isConnected()) {
			return "";
		}

		Player player = Games.Players.getCurrentPlayer(apiClient);
		if (player == null) {
			return "";
		}

		return player.getDisplayName();
	}

	/**
	 * Local のデータを読み込む
	 * @param key セーブデータのキー
	 * @return 保存されているデータ
	 */
	private String loadDataFromLocal(String key) {

		// A missing key reads as "", which loadData turns into an empty array and syncSnapshot
		// hashes as an empty string.
		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#loadDataFromLocal()");

		// SharedPreferences を取得
		SharedPreferences preferences = getSharedPreferences();

		// データを読み込む
		return preferences.getString(key, "");
	}

	/**
	 * Local のキャッシュデータを削除する
	 * @param key セーブデータのキー
	 */
	private void removeDataFromLocal(String key) {

		Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeDataFromLocal()");

		// データを削除
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		// commit writes synchronously, so the local value is gone before the remote delete is
		// queued.
		editor.commit();
	}

	/**
	 * Googleサインインを行う
	 * すでにサインイン済みの場合は、接続成功のコールバックを呼び出す
	 */
	public void signIn(boolean signInAsked) {

		if (this.isConnected()) {
			GooglePlayGameServicesUtils.onConnectCallback(true);
			return;
		}

		// Remembered for onConnectionFailed, which opens a resolution screen only when this is
		// true.
		this.pendingSignIn = signInAsked;
		apiClient.connect();
	}

	/**
	 * セーブデータを同期する
	 * @param key セーブデータのキー
	 */
	public void syncData(final String key) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncData() : key = " + key);

		if (!isConnected()) {
			return;
		}

		// Copied into finals for the anonymous task; the map is the same shared cache.
		final Map<String, Snapshot> snapshotMap = this.snapshots;
		final GoogleApiClient client = apiClient;

		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {

				Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncData() : AsyncTask");

				// Checked again because the task may run after earlier queued tasks, by which time
				// the client may have disconnected.
				if (!client.isConnected()) {
					return null;
				}

				// セーブデータを閉じる
				Snapshot snapshot = snapshotMap.get(key);
				if (snapshot != null) {
					// Discarding the cached copy forces syncSnapshot to reopen and read the
					// current remote state.
					Games.Snapshots.discardAndClose(client, snapshot);	// セーブデータを閉じる
					snapshotMap.remove(key);
				}

				// セーブデータを読み込む
				SyncSnapshotResult result = syncSnapshot(key, false);

				// コールバック呼び出し
				boolean hasConflictData = (result != null) ? result.isRestoreLocal() : false;
				// A failed open reports false, the same as a sync that kept the local data.
				GooglePlayGameServicesUtils.onSyncFinishedCallback(key, hasConflictData);

				return null;
			}

		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * セーブデータを読み込む
	 * @param key セーブデータのキー
	 * @return セーブデータ
	 */
	public byte[] loadData(String key) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#loadData() : key = " + key);

		// Local から Buffer に読み込む
		String value = loadDataFromLocal(key);

		// デバイス固有の prefix を除去
		int prefixLen = getSavedGamesDevicePrefix().length();
		// Only the prefix length is used: a value restored from another device carries that
		// device's prefix, which has the same length, so stripping still leaves its Base64 body.
		if ( (value == null) || (value.length() < prefixLen) ) {
			return new byte[0];
		}

		return decodeBase64(value.substring(prefixLen));
	}

	/**
	 * 新しいセーブデータを入れる
	 * @param key セーブデータのキー
	 * @param data セーブデータ
	 * @param allowSync 保存回数が同期頻度に達していればセーブデータにも保存するかどうか
	 */
	public void saveData(String key, byte[] data, boolean allowSync) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveData() : key = " + key);

		// The snapshot receives this same string, so local and remote values can be compared whole
		// and their leading characters read as the writing device's prefix.
		String value = getSavedGamesDevicePrefix() + encodeBase64(data);

		// Local の SharedPreferences に保存
		saveDataToLocal(key, value);

		// セーブデータに保存
		if ( (this.needsSavedGamesSync) || ((allowSync) && (this.saveSyncFrequency <= this.unsyncedSaveCount)) ) {
			// Pushes when a restore flagged it, or when an allowed save brings the count to the
			// frequency. With frequency 3 set by setSaveSyncFrequency, the count starts at 3, so
			// the first save reaches 4 and pushes. Saves that bring it to 1 and 2 stay local, and
			// the one reaching 3 pushes.
			saveDataToSavedGames(key, value);
			// Nothing is pushed while disconnected, so the count goes on.
			if (isConnected()) {
				this.unsyncedSaveCount = 0;
			}
		}
	}

	private String encodeBase64(byte[] data) {
		// DEFAULT wraps the output with newlines; decodeBase64 also uses DEFAULT and accepts them,
		// so loadData round-trips this text.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Local にデータを保存する
	 * @param key セーブデータのキー
	 * @param data セーブデータ
	 */
	private void saveDataToLocal(String key, String data) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToLocal() : key=" + key);

		// SharedPreferences の取得
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, data);
		editor.commit();

		// Counted here, so restores written by syncSnapshot also move the count toward the next
		// push.
		this.unsyncedSaveCount++;
	}

	/**
	 * セーブデータにデータを保存する
	 * @param key セーブデータのキー
	 * @param data キャッシュデータのバッファ
	 */
	private void saveDataToSavedGames(String key, String data) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToSavedGames() : key=" + key);

		if (!isConnected()) {
			return;
		}

		final Map<String, Snapshot> snapshotMap = this.snapshots;
		final GoogleApiClient client = apiClient;

		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {

				Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToSavedGames() : AsyncTask");

				if (!client.isConnected()) {
					return null;
				}

				// A cached snapshot is still open from an earlier sync or from the reopen after a
				// commit, and can be written directly.
				Snapshot snapshot = snapshotMap.get(key);

				// セーブデータを変更する
				if (snapshot == null) {

					// セーブデータを読み込む
					SyncSnapshotResult result = syncSnapshot(key, true);
					// Opening failed, so nothing is written.
					if ( (result == null) || (result.getSnapshot() == null) ) {
						return null;
					}

					// 同期時にセーブデータの内容を Local に反映した場合は保存しない
					if (result.isRestoreLocal()) {
						// The remote copy replaced local data and set needsSavedGamesSync, so the
						// next saveData pushes whatever local then holds.
						return null;
					}

					snapshot = result.getSnapshot();
				}

				// データを変更
				snapshot.getSnapshotContents().writeBytes(data.getBytes());

				// データを保存
				Games.Snapshots.commitAndClose(client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();

				clearNeedsSavedGamesSync();

				// commitAndClose closed the snapshot, so its cache entry must go before reopening.
				snapshotMap.remove(key);

				// 直後に確認のため、読み込む
				syncSnapshot(key, true);

				return null;
			}

		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * セーブデータからデータを削除する
	 * @param key セーブデータのキー
	 */
	private void removeDataFromSavedGames(String key) {

		Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeDataFromSavedGames() : key = " + key);

		// Runs on the serial executor, so no other queued task touches the cache meanwhile.
		Snapshot snapshot = snapshots.get(key);
		if (snapshot == null) {

			// データを同期
			SyncSnapshotResult result = syncSnapshot(key, true);

			// データを同期できなかった場合は、そもそもセーブデータがないものと考える
			if ((result == null) || (result.getSnapshot() == null)) {
				return;
			}

			// 同期時にセーブデータの内容を Local に反映した場合は削除しない
			if (result.isRestoreLocal()) {
				return;
			}

			snapshot = result.getSnapshot();
		}

		// The delete is not awaited; the cache entry is dropped right after so no later task
		// reuses the deleted snapshot.
		Games.Snapshots.delete(apiClient, snapshot.getMetadata());

		snapshots.remove(key);
	}

	/**
	 * セーブデータを同期する
	 * @param key セーブデータのキー
	 * @param skipConflictCheck true: Local データとの比較を行わない
	 * @return 同期結果 (失敗時は null)
	 */
	private SyncSnapshotResult syncSnapshot(String key, boolean skipConflictCheck) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot()");

		// Create-if-missing gives a new key an empty snapshot, and manual resolution returns
		// conflicts as a status for resolveOpenSnapshot; await blocks, and every caller here runs
		// on the serial executor.
		Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(apiClient, key, true, Snapshots.RESOLUTION_POLICY_MANUAL).await();
		SyncSnapshotResult result = resolveOpenSnapshot(openResult, false, 0);
		if (result == null) {
			Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot() failed to open snapshot.");
			return null;
		}

		// セーブデータを対象にする
		snapshots.put(key, result.getSnapshot());

		byte[] snapshotBytes = null;
		try {
			// セーブデータの読み込み
			snapshotBytes = result.getSnapshot().getSnapshotContents().readFully();
		}
		catch (IOException e) {
			Log.e("TLCORE_GAME", "Failed to load snapshot contents.", e);
			return null;
		}

		// An empty snapshot, such as a newly created one, skips both the comparison and the
		// restore below.
		if ( (snapshotBytes == null) || (snapshotBytes.length == 0) ) {
			Log.d("TLCORE_GAME", "snapshot data is null.");
			return result;
		}

		String snapshotData = new String(snapshotBytes);

		// コンフリクトチェックを行う場合
		if (!skipConflictCheck) {

			// PREFIX が異なった場合は、別のデバイスから保存されたデータ
			String prefix = getSnapshotPrefix(snapshotBytes);
			// Only data written by another device is compared; data carrying this device's prefix
			// is taken to match local.
			if (!getSavedGamesDevicePrefix().equals(prefix)) {

				// 念のためデータそのものが異なるか検査
				String localHash = md5Hex(loadDataFromLocal(key));
				String snapshotHash = md5Hex(snapshotData);

				Log.d("TLCORE_GAME", "local data hash = " + localHash);
				Log.d("TLCORE_GAME", "snapshot hash = " + snapshotHash);

				// Any difference makes the snapshot win; there is no timestamp check or merge.
				if (!localHash.equals(snapshotHash)) {
					// セーブデータを Local に反映させる
					result.markRestoreLocal();
				}
			}
		}

		// データが異なった場合は、セーブデータを Local に反映
		if (result.isRestoreLocal()) {

			Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot() : restore local data from saved games. key=" + key);

			// The snapshot string is stored unchanged, keeping the other device's prefix.
			// needsSavedGamesSync makes the next saveData push even if allowSync is false, and the
			// callback reports the changed key.
			saveDataToLocal(key, snapshotData);
			setNeedsSavedGamesSync();

			GooglePlayGameServicesUtils.onDataChangedExternallyCallback(new String[]{key});
		}

		return result;
	}

	/**
	 * セーブデータを開いた結果を処理する
	 *
	 * @param result セーブデータを開いた結果
	 * @param restoreLocal 同期結果に設定する競合の有無
	 * @param retryCount 競合解決の試行回数
	 * @return 同期結果 (失敗時は null)
	 */
	private SyncSnapshotResult resolveOpenSnapshot(Snapshots.OpenSnapshotResult result, boolean restoreLocal, int retryCount) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#resolveOpenSnapshot() : status = " + result.getStatus().getStatusCode());

		// Any status other than OK or a conflict ends the sync with null.
		switch (result.getStatus().getStatusCode()) {
		case GamesStatusCodes.STATUS_OK:
			// restoreLocal carries the flag set during a chain of conflict resolutions into the
			// result.
			return new SyncSnapshotResult(result.getSnapshot(), restoreLocal);
		case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
			return resolveConflict(result, restoreLocal, retryCount); // 競合があった場合は、解決処理を行う
		default:
			Log.e("TLCORE_GAME", "GooglePlayGameServicesManager#resolveOpenSnapshot() : failed to open snapshot. [" + Integer.toString(result.getStatus().getStatusCode()) + "]");
			return null;
		}
	}

	/**
	 * セーブデータの競合を解決する
	 *
	 * @return 同期結果 (失敗時は null)
	 */
	private SyncSnapshotResult resolveConflict(Snapshots.OpenSnapshotResult result, boolean restoreLocal, int retryCount) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#resolveConflict()");

		Snapshot snapshot = result.getSnapshot();
		Snapshot conflict = result.getConflictingSnapshot();

		String prefix = null;
		String conflictPrefix = null;

		// セーブデータの prefix を取得
		try {
			// On IOException the conflict is left unresolved and the sync fails.
			prefix = getSnapshotPrefix(snapshot.getSnapshotContents().readFully());
			conflictPrefix = getSnapshotPrefix(conflict.getSnapshotContents().readFully());
		}
		catch (IOException e) {
			Log.e("TLCORE_GAME", "Failed to load snapshot contents.", e);
			return null;
		}

		// If the snapshot's prefix is empty, or both prefixes are equal, the conflicting copy is
		// chosen; different non-empty prefixes keep the snapshot.
		String targetPrefix = (prefix.isEmpty()) ? conflictPrefix : prefix;
		Snapshot target = (prefix.isEmpty() || prefix.equals(conflictPrefix)) ? conflict : snapshot;

		// Choosing a copy written by another device means local data may be stale; once forced on,
		// the flag stays on through the recursion.
		if (!getSavedGamesDevicePrefix().equals(targetPrefix)) {
			restoreLocal = true;
		}

		// Resolving can surface another conflict, hence the recursion through resolveOpenSnapshot.
		result = Games.Snapshots.resolveConflict(apiClient, result.getConflictId(), target).await();

		// retryCount counts resolutions in the chain: starting from 0, the twentieth call here
		// raises it to 20 and returns null after sending that resolution.
		if (++retryCount < 20) {
			return resolveOpenSnapshot(result, restoreLocal, retryCount);
		}

		Log.w("TLCORE_GAME", "Too many conflict data.");

		return null;
	}

	private String getSnapshotPrefix(byte[] bytes) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSnapshotPrefix()");

		int prefixLen = getSavedGamesDevicePrefix().length();
		// Content shorter than the prefix, including an empty snapshot, yields "", which never
		// equals the device prefix.
		if ( (bytes == null) || (prefixLen > bytes.length) ) {
			return "";
		}

		// Decoded with the default charset, matching the getBytes() used when the value was
		// written.
		return new String(Arrays.copyOfRange(bytes, 0, prefixLen));
	}

	/**
	 * サインアウトを行う
	 */
	public void signOut() {

		// 接続を切っている場合は切断コールバックのみ呼び出す
		if (this.isConnected()) {
			Games.signOut(apiClient);
			apiClient.disconnect();
		}
		// Fires with true even when already disconnected, so native code always learns of the
		// sign-out.
		GooglePlayGameServicesUtils.onDisconnectCallback(true);
	}

	/**
	 * Set by signIn and cleared by onConnectionFailed once a resolution screen is opened.
	 */
	private boolean pendingSignIn;

	// 保存頻度を設定
	public void setSaveSyncFrequency(int frequency) {
		this.saveSyncFrequency = frequency;
		// Resetting the count to the new frequency makes the next allowed save push immediately.
		this.unsyncedSaveCount = this.saveSyncFrequency;
	}

	/**
	 * 新しいスコアを設定する
	 * @param leaderboardId リーダーボードID
	 * @param score スコア
	 */
	public void submitScore(String leaderboardId, long score) {

		if (!isConnected()) {
			return;
		}

		Games.Leaderboards.submitScore(apiClient, leaderboardId, score);
	}

	/**
	 * リーダーボードを表示する
	 */
	public void showLeaderboard(String leaderboardId) {

		if (!isConnected()) {
			return;
		}

		Activity activity = (Activity)Cocos2dxActivity.getContext();
		activity.startActivityForResult(
				Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardId),
				this.leaderboardRequestCode);
	}

	/**
	 * 達成実績を達成した数を設定する
	 * @param achievementId 達成実績ID
	 */
	public void incrementAchievement(String achievementId, int steps) {

		if (!isConnected()) {
			return;
		}

		Games.Achievements.increment(apiClient, achievementId, steps);
	}

	/**
	 * アクティビティからの戻り値を処理する
	 * @param requestCode
	 * @param resultCode
	 */
	public void handleActivityResult(int requestCode, int resultCode) {

		if (requestCode == this.signInRequestCode) {

			// 認証成功したら、接続する
			if (resultCode == Activity.RESULT_OK) {
				// Avoids starting a second connect while one is in progress or already done.
				if (!apiClient.isConnecting() && !apiClient.isConnected()) {
					apiClient.connect();
				}
			}
			else {
				// A cancelled or failed sign-in screen reports failure to native code.
				GooglePlayGameServicesUtils.onConnectCallback(false);
			}
		}
		else if (requestCode == this.achievementsRequestCode) {

			// Leaderboard results are not handled; for achievements only the reconnect-required
			// code acts.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {

				// NOTE: デバイスからの再接続が必要なエラー
				apiClient.disconnect();
			}
		}
	}

	/**
	 * Local 保存データにクラウド同期を取らせる
	 */
	private boolean needsSavedGamesSync = false;

	/**
	 * Set by syncSnapshot after a restore and cleared by saveDataToSavedGames after a commit;
	 * while set, every saveData pushes regardless of allowSync and the count.
	 */
	private void setNeedsSavedGamesSync() {
		this.needsSavedGamesSync = true;
	}

	private void clearNeedsSavedGamesSync() {
		this.needsSavedGamesSync = false;
	}

	/**
	 * デバイス固有のprefixを取得する
	 * @return デバイス固有のprefix
	 */
	private String getSavedGamesDevicePrefix() {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSavedGamesDeviceUniquePrefix()");

		if (this.devicePrefix != null) {
			return this.devicePrefix;
		}

		SharedPreferences preferences = getSharedPreferences();
		// Stored under its own key in the same preferences as save data; an empty or missing value
		// triggers generation.
		this.devicePrefix = preferences.getString("TLCORE_SAVED_GAMES_DEVICE_UNIQUE_PREFIX", "");
		if ("".equals(this.devicePrefix)) {
			// The MD5 hex of a random UUID gives 32 hex characters, kept in preferences so later
			// saves from this device carry the same prefix.
			this.devicePrefix = md5Hex(UUID.randomUUID().toString());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("TLCORE_SAVED_GAMES_DEVICE_UNIQUE_PREFIX", this.devicePrefix);
			editor.commit();
		}

		return this.devicePrefix;
	}

	/**
	 * SharedPreferences を取得
	 * @return SharedPreferences
	 */
	private SharedPreferences getSharedPreferences() {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSharedPreferences()");

		// Save values and the device prefix all live in this activity's default SharedPreferences.
		Activity activity = Cocos2dxHelper.getActivity();
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
