/*
 * Wraps one GoogleApiClient for Play Games sign-in, achievements, leaderboards, player info and
 * saved-game slots, all reached through a single eagerly built instance. Each save is stored in
 * SharedPreferences as a per-device prefix plus Base64 text, and the same string is uploaded as a
 * snapshot; uploads, syncs and cloud deletes run in order on AsyncTask.SERIAL_EXECUTOR.
 * syncSnapshot opens a slot, resolves conflicts through resolveOpenSnapshot and resolveConflict,
 * caches the open snapshot for the next write, and copies cloud data into local storage when it
 * came from another device. Outcomes are reported through the static callbacks of
 * GooglePlayGameServicesUtils.
 */
package jp.co.evrinia.libtlcore_old.google;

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
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

//Google Play Games サービス
public class GooglePlayGameServicesManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    //region フィールド
    private String savedGamesPrefix;
    /**
     * Compared against savesSinceSync in saveData; any value of 1 or less lets every save with
     * now=true upload.
     */
    private int saveSyncFrequency = 1;//セーブデータを保存する毎にGoogle Play サービス側へも同期する頻度。デフォルトは毎回同期
    /**
     * Counts local writes since the last upload; saveDataToLocal increments it and saveData
     * resets it to 0 when it uploads.
     */
    private int savesSinceSync;//前回の同期以降にローカル保存した回数
    /**
     * Shared by md5Hex for both the device prefix and the local-versus-cloud hash check; digest()
     * resets it after each use.
     */
    private static MessageDigest messageDigest;
    /**
     * Built when the class is first loaded, so the constructor reads the Cocos2dx activity context
     * at that moment.
     */
    private static GooglePlayGameServicesManager instance = new GooglePlayGameServicesManager();
    /**
     * Cached by getName and getId after the first lookup while connected; only signOut clears it.
     */
    private Person currentPerson;
    /**
     * Set by connect and cleared at the first resolvable failure, so one sign-in request opens at
     * most one resolution screen.
     */
    private boolean pendingSignIn;
    /**
     * Set when syncSnapshot copies cloud data into local storage and cleared after a snapshot
     * commit; while set, every saveData call uploads, whatever its now flag.
     */
    private boolean pendingSave;
    /**
     * Snapshots left open by syncSnapshot, keyed by slot name; an entry is removed once its
     * snapshot is committed, discarded or deleted.
     */
    private Map<String, Snapshot> snapshotCache;
    /**
     * Distinct request codes passed with the resolution screen and with the leaderboard and
     * achievements screens.
     */
    private int resolutionRequestCode;
    private int leaderboardRequestCode;
    private int achievementsRequestCode;
    private GoogleApiClient apiClient;  //Google Play サービスへのアクセスに必要
    //endregion

    static {
        try {
            // MD5 gives 16-byte digests, which md5Hex turns into 32 hex characters.
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            ;
        }
    }

    //region Getters
    public static GooglePlayGameServicesManager getInstance() { return instance; }
    //endregion

    //region コンストラクタ
    private GooglePlayGameServicesManager() {
        // Starting at the frequency makes the first saveData call with now=true upload at once.
        this.savesSinceSync = saveSyncFrequency;
        this.snapshotCache = new HashMap<String, Snapshot>();
        this.pendingSave = false;
        this.resolutionRequestCode = 200001;
        this.leaderboardRequestCode = 200002;
        this.achievementsRequestCode = 200003;
        //Google Play サービス初期化
        //region Google Play サービスクライアント生成
        this.apiClient = new GoogleApiClient.Builder(Cocos2dxActivity.getContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            //Plusサービス用スコープ指定
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            //ゲームサービス用スコープ指定
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            //Driveサービス用スコープ指定
            .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
            .build();
        //endregion
    }
    //endregion

    private static String md5Hex(String msg) {
        // update then digest hashes exactly msg's bytes in the platform default charset and leaves
        // the digest reset for the next call.
        messageDigest.update(msg.getBytes());
        byte[] b = messageDigest.digest();
        StringBuffer ans = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // OR-ing 0x100 forces three hex digits so substring keeps two with any leading zero:
            // byte 0x0A becomes 0x10A, "10a", then "0a".
            ans.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1, 3));
        }
        return ans.toString();
    }

    /**
     * Returns the prefix that marks data saved by this device; it is generated once as the MD5 hex
     * of a random UUID, persisted in SharedPreferences and cached in the field.
     */
    private String getSavedGamesDevicePrefix()
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSavedGamesDeviceUniquePrefix()");
        //既に取得済みならそれを返す
        if (this.savedGamesPrefix != null) { return this.savedGamesPrefix;}
        //無ければ保存先から読み出すか、新規で作成する
        SharedPreferences prefs = getSharedPreferences();
        // An absent key reads as the empty string, which is taken as not yet generated.
        this.savedGamesPrefix = prefs.getString("TLCORE_SAVED_GAMES_DEVICE_UNIQUE_PREFIX", "");
        if ("".equals(this.savedGamesPrefix)) {
            this.savedGamesPrefix = md5Hex(UUID.randomUUID().toString());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TLCORE_SAVED_GAMES_DEVICE_UNIQUE_PREFIX", this.savedGamesPrefix);
            // commit writes synchronously, so the prefix is stored before any data carrying it is
            // saved.
            editor.commit();
        }
        return this.savedGamesPrefix;
    }

    //region 接続状態
    public boolean isConnected() {
        return apiClient.isConnected();
    }

    /**
     * Reports success at once when already connected; otherwise the outcome arrives through
     * onConnected or onConnectionFailed.
     */
    public void connect(boolean signIn) {
        //既に接続済みなら接続完了を通知する
        if (apiClient.isConnected()) {
            GooglePlayGameServicesUtils.onConnectCallback(true);
            return;
        }
        // Remembered for onConnectionFailed, which opens the resolution screen only when this is
        // true.
        this.pendingSignIn = signIn;
        apiClient.connect();
    }

    /**
     * Reports onDisconnectCallback once, whether it was connected or already disconnected.
     */
    public void signOut() {
        // Cleared so getName and getId look the player up again after the next sign-in.
        currentPerson = null;
        if (apiClient.isConnected()) {
            Games.signOut(apiClient);
            apiClient.disconnect();
        }
        GooglePlayGameServicesUtils.onDisconnectCallback(true);
    }

    @Override
    public void onConnected(Bundle bundle) {
        GooglePlayGameServicesUtils.onConnectCallback(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        connect(false);
    }

    /**
     * When the resolution screen opens, no connect callback is sent from here; a failed launch or
     * any other failure reports false.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        //サインイン要求中で解決方法があれば、一度だけ解決画面を開く
        if (pendingSignIn && result.hasResolution()) {
            pendingSignIn = false;
            try {
                result.startResolutionForResult((Activity) Cocos2dxActivity.getContext(), resolutionRequestCode);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.w("TLCORE_GAME", e.getMessage());
            }
        }
        GooglePlayGameServicesUtils.onConnectCallback(false);
    }
    //endregion

    //region 項目を達成
    public void unlockAchievement(String achievementId) {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return; }
        Games.Achievements.unlock(apiClient, achievementId);
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return; }
        Games.Achievements.increment(apiClient, achievementId, numSteps);
    }
    //endregion

    //region ランキングにスコアを送信
    public void submitScore(String leaderboardId, long score) {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return; }
        Games.Leaderboards.submitScore(apiClient, leaderboardId, score);
    }
    //endregion

    //region ログイン中のプレイヤー情報取得
    public String getName() {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (currentPerson == null) {
            // The person is fetched once and cached; when disconnected or when no player is
            // returned, the result is an empty string.
            if (!apiClient.isConnected()) { return ""; }
            currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
            if (currentPerson == null) { return ""; }
        }
        //Google Play サービスに登録されている名前を取得して返す
        StringBuilder name = new StringBuilder();
        // Joins given, middle and family names with single spaces only between parts present:
        // given "A" and family "C" with no middle give "A C"; a missing name object gives an empty
        // string.
        Person.Name pName = currentPerson.getName();
        if (pName == null) { return ""; }
        if (pName.hasGivenName()) { name.append(pName.getGivenName()); }
        if (pName.hasMiddleName()) {
            if (pName.hasGivenName()) { name.append(" "); }
            name.append(pName.getMiddleName());
        }
        if (pName.hasFamilyName()) {
            if (pName.hasGivenName() || pName.hasMiddleName()) { name.append(" "); }
            name.append(pName.getFamilyName());
        }
        return name.toString();
    }
    /**
     * Unlike getName, nothing is cached; each call asks the account API and maps null to an empty
     * string.
     */
    public String getEmail() {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return ""; }
        String email = Plus.AccountApi.getAccountName(apiClient);
        if (email == null) { return ""; }
        return email;
    }
    /**
     * Shares the cached person with getName, so both reflect the same player until signOut.
     */
    public String getId() {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (currentPerson == null) {
            if (!apiClient.isConnected()) { return ""; }
            currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
            if (currentPerson == null) { return ""; }
        }
        return currentPerson.getId();
    }
    //endregion

    //region リーダーボードおよび項目達成ダイアログの表示
    public void showLeaderboard(String leaderboardId)
    {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return; }
        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(
                Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardId),
                this.leaderboardRequestCode);
    }
    public void showAchievements()
    {
        //ネットワーク未接続 または Google Play サービスに未ログインの場合、何もしない
        if (!apiClient.isConnected()) { return; }
        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(
                Games.Achievements.getAchievementsIntent(apiClient),
                this.achievementsRequestCode);
    }
    //endregion

    //region セーブデータ
    public void setSaveSyncFrequency(int times) {
        // Resetting the counter to the new frequency makes the next saveData with now=true upload
        // at once: times 5 sets the counter to 5, the next save raises it to 6, and 5 <= 6 passes.
        this.saveSyncFrequency = times;
        this.savesSinceSync = this.saveSyncFrequency;
    }

    /**
     * Always writes locally first; the cloud upload is asynchronous and reuses the exact same
     * prefixed string, so local and cloud copies hash alike.
     */
    public void saveData(String key, byte[] data, boolean now) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveData() : key = " + key);
        //端末固有のプレフィックスを付けてBase64で保存する
        String encoded = getSavedGamesDevicePrefix() + encodeBase64(data);
        saveDataToLocal(key, encoded);
        // && binds tighter than ||: this uploads when a cloud restore is pending, or when now is
        // true and enough saves have accumulated. With frequency 3, the counter is 0 after an
        // upload, and the third save after that uploads, because saveDataToLocal increments the
        // counter before this check.
        if (pendingSave || now && saveSyncFrequency <= this.savesSinceSync) {
            // The upload runs later on the serial executor; resetting the counter below does not
            // wait for it to succeed.
            saveDataToSavedGames(key, encoded);
            // Nothing is pushed while disconnected, so the count goes on.
            if (apiClient.isConnected()) {
                this.savesSinceSync = 0;
            }
        }
    }

    /**
     * Strips the device-prefix length from the stored string whatever prefix it actually carries,
     * so cloud data restored from another device, whose prefix has the same length, decodes too.
     */
    public byte[] loadData(String key) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#loadData() : key = " + key);
        String stored = loadDataFromLocal(key);
        int length = getSavedGamesDevicePrefix().length();
        // A missing key reads as "", shorter than the prefix, so it yields an empty array.
        if (stored != null && stored.length() >= length) {
            return decodeBase64(stored.substring(length));
        }
        return new byte[0];
    }

    /**
     * The local copy is always removed; the cloud delete is queued behind the save and sync tasks,
     * which use the same snapshots.
     */
    public void removeData(String key) {
        Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeData() : key = " + key);
        removeDataFromLocal(key);
        // When disconnected, only the local copy is removed and the cloud copy is left in place.
        if (getInstance().isConnected()) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    removeDataFromSavedGames(key);
                }
            });
        }
    }

    public void syncData(final String key) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncData() : key = " + key);
        if (!apiClient.isConnected()) { return; }
        // The cache and client are captured for the background task, which runs after any earlier
        // queued saves and deletes.
        final Map<String, Snapshot> cache = snapshotCache;
        final GoogleApiClient client = apiClient;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncData() : AsyncTask");
                // Checked again because the connection may drop before the queued task runs.
                if (!client.isConnected()) {
                    return null;
                }
                //開いたままのスナップショットは破棄してから取得し直す
                Snapshot snapshot = cache.get(key);
                if (snapshot != null) {
                    Games.Snapshots.discardAndClose(client, snapshot);
                    cache.remove(key);
                }
                // false enables the device-prefix and hash check, so cloud data saved elsewhere
                // that differs from the local copy is restored and reported as true; a failed open
                // reports false.
                SyncSnapshotResult result = syncSnapshot(key, false);
                GooglePlayGameServicesUtils.onSyncFinishedCallback(key, result != null && result.isRestoreLocal());
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void markPendingSave() {
        this.pendingSave = true;
    }

    private void clearPendingSave() {
        this.pendingSave = false;
    }

    private byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    private String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    //endregion

    //region ローカル保存
    private SharedPreferences getSharedPreferences() {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSharedPreferences()");
        // All slots and the device prefix share the activity's default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(Cocos2dxHelper.getActivity());
    }

    private String loadDataFromLocal(String key) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#loadDataFromLocal()");
        // Returns "" rather than null for an absent key.
        return getSharedPreferences().getString(key, "");
    }

    private void saveDataToLocal(String key, String data) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToLocal() : key=" + key);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, data);
        editor.commit();
        // Counted for every local write, including restores from the cloud in syncSnapshot.
        this.savesSinceSync++;
    }

    private void removeDataFromLocal(String key) {
        Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeDataFromLocal()");
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }
    //endregion

    //region Saved Games への保存と削除
    private void saveDataToSavedGames(final String key, final String data) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToSavedGames() : key=" + key);
        if (!apiClient.isConnected()) { return; }
        final Map<String, Snapshot> cache = snapshotCache;
        final GoogleApiClient client = apiClient;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#saveDataToSavedGames() : AsyncTask");
                if (!client.isConnected()) {
                    return null;
                }
                // A snapshot left open by an earlier sync is reused; otherwise one is opened now.
                Snapshot snapshot = cache.get(key);
                if (snapshot == null) {
                    // skipConflictCheck=true skips the prefix and hash check, so only conflict
                    // resolution can mark a restore here.
                    SyncSnapshotResult result = syncSnapshot(key, true);
                    if (result == null || result.getSnapshot() == null) {
                        return null;
                    }
                    //クラウド側のデータで復元した場合は上書きしない
                    if (result.isRestoreLocal()) {
                        return null;
                    }
                    snapshot = result.getSnapshot();
                }
                // Writes the prefixed Base64 string, so other devices can tell this device's data
                // by its prefix.
                snapshot.getSnapshotContents().writeBytes(data.getBytes());
                // Blocks this background thread until committed; the snapshot is closed afterwards
                // and must not be reused.
                Games.Snapshots.commitAndClose(client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();
                clearPendingSave();
                // Dropped from the cache because it is closed; the reopen below caches a fresh
                // open snapshot for the next save.
                cache.remove(key);
                syncSnapshot(key, true);
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs on the serial executor from removeData; finds or opens the snapshot the same way as
     * saveDataToSavedGames and leaves cloud data alone when the open restored it from another
     * device.
     */
    private void removeDataFromSavedGames(String key) {
        Log.d("TLCORE_GAME", "GooglePlaySavedGamesManager#removeDataFromSavedGames() : key = " + key);
        Snapshot snapshot = snapshotCache.get(key);
        if (snapshot == null) {
            SyncSnapshotResult result = syncSnapshot(key, true);
            if (result == null || result.getSnapshot() == null) {
                return;
            }
            if (result.isRestoreLocal()) {
                return;
            }
            snapshot = result.getSnapshot();
        }
        // The delete is not awaited; the entry is dropped from the cache either way.
        Games.Snapshots.delete(apiClient, snapshot.getMetadata());
        snapshotCache.remove(key);
    }
    //endregion

    //region スナップショットの検索と取得
    private SyncSnapshotResult syncSnapshot(String uniqueName, boolean skipConflictCheck)
    {
        // Opens the slot's snapshot, creating it when absent, caches it open, and decides whether
        // cloud data must replace the local copy; returns null when opening, conflict resolution
        // or reading fails.
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot()");
        //まず最新のスナップショットを取得
        boolean createIfNotFound = true;
        // Manual policy makes conflicts come back as a status that resolveOpenSnapshot hands to
        // resolveConflict, starting with no restore flag and zero retries.
        SyncSnapshotResult result = resolveOpenSnapshot(Games.Snapshots.open(this.apiClient, uniqueName, createIfNotFound, Snapshots.RESOLUTION_POLICY_MANUAL).await(), false, 0);
        if (result == null) {
            Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot() failed to open snapshot.");
            return null;
        }
        // Cached while still open; later saves write to it and syncData discards it.
        snapshotCache.put(uniqueName, result.getSnapshot());

        //スナップショットの中身を読み込み
        byte[] data = null;
        try {
            data = result.getSnapshot().getSnapshotContents().readFully();
        } catch (IOException e) {
            Log.e("TLCORE_GAME", "Failed to load snapshot contents.", e);
            return null;
        }
        // An empty or new snapshot has nothing to compare or restore, so the result is returned as
        // it is.
        if (data == null || data.length == 0) {
            Log.d("TLCORE_GAME", "snapshot data is null.");
            return result;
        }
        String strData = new String(data);
        //ローカルデータの確認
        if (!skipConflictCheck) {
            //プレフィックスの一致を確認
            String prefix = getSnapshotPrefix(data);
            // A matching prefix means this device wrote the cloud data, so nothing is restored.
            if (!getSavedGamesDevicePrefix().equals(prefix)) {
                //一致しない場合はデータの中身を確認
                String localHash = md5Hex(loadDataFromLocal(uniqueName));//ローカルデータのハッシュ値
                String cloudHash = md5Hex(strData);//クラウドのデータのハッシュ値
                //ハッシュ値を確認して一致しなければスナップショットをローカルデータとする
                Log.d("TLCORE_GAME", "local data hash = " + localHash);
                Log.d("TLCORE_GAME", "snapshot hash = " + cloudHash);
                if (!localHash.equals(cloudHash)) {
                    result.markRestoreLocal();
                }
            }
        }
        //スナップショットをローカルデータとして保存
        if (result.isRestoreLocal()) {
            Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#syncSnapshot() : restore local data from saved games. key=" + uniqueName);
            // Stored verbatim, keeping the other device's prefix; loadData strips it by length.
            saveDataToLocal(uniqueName, strData);
            // Forces the next saveData to upload regardless of the sync frequency.
            markPendingSave();
            // Tells the native side which slot changed, posted to the GL thread.
            GooglePlayGameServicesUtils.onDataChangedExternallyCallback(new String[]{uniqueName});
        }
        return result;
    }

    /**
     * Success wraps the snapshot with the restore flag gathered so far, a conflict goes to
     * resolveConflict, and any other status yields null.
     */
    private SyncSnapshotResult resolveOpenSnapshot(Snapshots.OpenSnapshotResult result, boolean restoreLocal, int retryCount) {
        Log.d("TLCORE_GAME",
                "GooglePlayGameServicesManager#resolveOpenSnapshot() : status = " + result.getStatus().getStatusCode());
        int statusCode = result.getStatus().getStatusCode();
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            //4004: スナップショットの競合
            if (statusCode != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                Log.e("TLCORE_GAME",
                        "GooglePlayGameServicesManager#resolveOpenSnapshot() : failed to open snapshot. ["
                        + Integer.toString(result.getStatus().getStatusCode()) + "]");
                return null;
            }
            return resolveConflict(result, restoreLocal, retryCount);
        }
        return new SyncSnapshotResult(result.getSnapshot(), restoreLocal);
    }

    /**
     * Picks a winner by device prefix, asks the API to resolve with it, and checks the new open
     * result through resolveOpenSnapshot, which may meet a further conflict.
     */
    private SyncSnapshotResult resolveConflict(Snapshots.OpenSnapshotResult result, boolean restoreLocal, int retryCount) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#resolveConflict()");
        Snapshot snapshot = result.getSnapshot();
        Snapshot conflictingSnapshot = result.getConflictingSnapshot();
        String prefix = null;
        String conflictingPrefix;
        try {
            prefix = getSnapshotPrefix(snapshot.getSnapshotContents().readFully());
            conflictingPrefix = getSnapshotPrefix(conflictingSnapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            // The conflict is left unresolved and the sync fails.
            Log.e("TLCORE_GAME", "Failed to load snapshot contents.", e);
            return null;
        }
        String resolvedPrefix;
        // Choice trace: with equal prefixes the conflicting snapshot wins; with different ones the
        // primary wins unless its prefix is empty, as with primary "" and conflicting P, where the
        // conflicting one with P wins.
        if (prefix.isEmpty()) {
            snapshot = conflictingSnapshot;
            resolvedPrefix = conflictingPrefix;
        } else {
            resolvedPrefix = prefix;
        }
        if (prefix.equals(conflictingPrefix)) {
            resolvedPrefix = conflictingPrefix;
        } else {
            conflictingSnapshot = snapshot;
        }
        //他の端末で保存されたデータを採用した場合はローカルへ復元する
        if (!getSavedGamesDevicePrefix().equals(resolvedPrefix)) {
            restoreLocal = true;
        }
        Snapshots.OpenSnapshotResult resolved = Games.Snapshots.resolveConflict(this.apiClient,
                result.getConflictId(), conflictingSnapshot).await();
        // retryCount starts at 0, so at most 20 resolutions are made; the result of the 20th is
        // not examined and null is returned.
        int nextRetryCount = retryCount + 1;
        if (nextRetryCount < 20) {
            return resolveOpenSnapshot(resolved, restoreLocal, nextRetryCount);
        }
        Log.w("TLCORE_GAME", "Too many conflict data.");
        return null;
    }

    /**
     * Returns as many leading bytes as the device prefix has characters, as a string; null data or
     * data shorter than that gives "".
     */
    private String getSnapshotPrefix(byte[] data) {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesManager#getSnapshotPrefix()");
        int length = getSavedGamesDevicePrefix().length();
        if (data != null && length <= data.length) {
            return new String(Arrays.copyOfRange(data, 0, length));
        }
        return "";
    }
    //endregion
}
