package jp.co.evrinia.libtlcore.google;

import android.util.Log;

import java.nio.ByteBuffer;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * GooglePlayゲームサービス ユーティリティ
 * Google Play ゲームサービスのC++側呼び出し用インターフェース
 */
public class GooglePlayGameServicesUtils {

	/**
	 * 達成実績を表示する
	 */
	public static void displayAchievements() {
		GooglePlayGameServicesManager.getInstance().showAchievements();
	}

	/**
	 * リーダーボードを表示する
	 * @param leaderboardId リーダーボードID
	 */
	public static void displayLeaderboard(String leaderboardId) {
		GooglePlayGameServicesManager.getInstance().showLeaderboard(leaderboardId);
	}

	/**
	 * Google Play ゲームサービスからメールアドレスを取得する
	 * @return メールアドレス
	 */
	public static String getEmail() {
		return GooglePlayGameServicesManager.getInstance().getEmail();
	}

	/**
	 * プレイヤーのユニークIDを取得する
	 * @return ユニークID
	 */
	public static String getId() {
		return GooglePlayGameServicesManager.getInstance().getPlayerId();
	}

	/**
	 * プレイヤーの名前を取得する
	 * @return プレイヤーの名前
	 */
	public static String getName() {
		return GooglePlayGameServicesManager.getInstance().getPlayerName();
	}

	/**
	 * 達成実績の進行度を増やす
	 * @param achievementId 達成実績ID
	 * @param amount 達成数
	 */
	public static void incrementAchievement(String achievementId, int amount) {
		GooglePlayGameServicesManager.getInstance().incrementAchievement(achievementId, amount);
	}

	/**
	 * GoogleApiClient が接続されているか調べる
	 * @return true: 接続されている, false: 接続されていない
	 */
	public static boolean isConnected() {
		return GooglePlayGameServicesManager.getInstance().isConnected();
	}

	/**
	 * セーブデータを読み込む
	 * @param key セーブデータのキー
	 * @return セーブデータ
	 */
	public static synchronized ByteBuffer loadData(String key) {

		// These synchronized methods lock the class, so load, save, remove and sync calls do not
		// interleave. Background cloud work they start runs outside this lock.
		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#loadData()");

		byte[] bytes = GooglePlayGameServicesManager.getInstance().loadData(key);
		if (bytes == null) {
			bytes = new byte[0];
		}

		// The buffer is direct and sized exactly to the data. After put, its position equals its
		// limit.
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
		buffer.put(bytes);

		return buffer;
	}

	/**
	 * 接続結果のコールバック
	 * @param success true: 接続成功, false: 接続失敗
	 */
	public static void onConnectCallback(final boolean success) {

		// Native callbacks are posted to the Cocos2d-x GL thread because callers include AsyncTask
		// threads and API client callbacks.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					nativeConnectCallback(success);
				}
				catch (final UnsatisfiedLinkError e) {
					Log.w("TLCORE_GAME", e.getMessage());
				}
			}
		});
	}

	/**
	 * セーブデータが外部で変更された時のコールバック
	 * @param keys 変更されたセーブデータのキー
	 */
	public static void onDataChangedExternallyCallback(final String[] keys) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#onDataChangedExternallyCallback()");

		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					nativeDataChangedExternallyCallback(keys);
				}
				catch (final UnsatisfiedLinkError e) {
					Log.w("TLCORE_GAME", e.getMessage());
				}
			}
		});
	}

	/**
	 * 切断時のコールバック
	 * @param isSignOut : signOutが呼ばれた結果かそうでないのかを判定する
	 */
	public static void onDisconnectCallback(final boolean isSignOut) {

		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					nativeDisconnectCallback(isSignOut);
				}
				catch (final UnsatisfiedLinkError e) {
					Log.w("TLCORE_GAME", e.getMessage());
				}
			}
		});
	}

	/**
	 * 同期が完了した際のコールバック
	 *
	 * key : セーブデータのキー
	 * hasConflictData : セーブデータの内容を Local に反映したかどうか
	 */
	public static void onSyncFinishedCallback(final String key, final boolean hasConflictData) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#onSyncFinishedCallback()");

		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					nativeSyncFinishedCallback(key, hasConflictData);
				}
				catch (final UnsatisfiedLinkError e) {
					Log.w("TLCORE_GAME", e.getMessage());
				}
			}
		});
	}

	/**
	 * セーブデータを削除する
	 * @param key セーブデータのキー
	 */
	public static synchronized void removeData(String key) {
		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#removeData()");
		GooglePlayGameServicesManager.getInstance().removeData(key);
	}

	/**
	 * セーブデータを保存する
	 */
	public static synchronized void saveData(String key, ByteBuffer data, boolean allowSync) {

		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#saveData()");

		// This copies only the bytes from position to limit and advances the caller's buffer
		// position.
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);

		GooglePlayGameServicesManager.getInstance().saveData(key, bytes, allowSync);
	}

	/**
	 * セーブデータの保存頻度を設定する
	 * @param frequency 保存頻度
	 */
	public static void setSaveSyncFrequency(int frequency) {
		GooglePlayGameServicesManager.getInstance().setSaveSyncFrequency(frequency);
	}

	/**
	 * Google Play ゲームサービスにサインインを要求する
	 */
	public static void signIn(boolean signInAsked) {
		GooglePlayGameServicesManager.getInstance().signIn(signInAsked);
	}

	/**
	 * Google Play ゲームサービスからサインアウトを要求する
	 */
	public static void signOut() {
		GooglePlayGameServicesManager.getInstance().signOut();
	}

	/**
	 * リーダーボードにスコアを送信する
	 *
	 * @param leaderboardId リーダーボードID
	 * @param score スコア
	 */
	public static void submitScoreLeaderboard(String leaderboardId, int score) {
		// The int score is widened to long for submitScore.
		GooglePlayGameServicesManager.getInstance().submitScore(leaderboardId, score);
	}

	/**
	 * セーブデータを同期する
	 * @param key セーブデータのキー
	 */
	public static synchronized void syncData(String key) {
		Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#syncData()");
		GooglePlayGameServicesManager.getInstance().syncData(key);
	}

	/**
	 * 達成実績をアンロックさせる
	 * @param achievementId 達成実績ID
	 */
	public static void unlockAchievement(String achievementId) {
		GooglePlayGameServicesManager.getInstance().unlockAchievement(achievementId);
	}

	/**
	 * Native コールバック関数
	 * @param success true: サインイン成功, false: サインイン失敗
	 */
	public static native void nativeConnectCallback(boolean success);

	/**
	 * Native コールバック関数
	 * @param keys 変更されたセーブデータのキー
	 */
	public static native void nativeDataChangedExternallyCallback(String[] keys);

	/**
	 * Native コールバック関数
	 *
	 * 切断時のコールバック
	 * @param isSignOut : signOutによる切断判定を行う
	 */
	public static native void nativeDisconnectCallback(boolean isSignOut);

	/**
	 * Native コールバック関数
	 * @param key セーブデータのキー
	 * @param hasConflictData セーブデータの内容を Local に反映したかどうか
	 */
	public static native void nativeSyncFinishedCallback(String key, boolean hasConflictData);
}
