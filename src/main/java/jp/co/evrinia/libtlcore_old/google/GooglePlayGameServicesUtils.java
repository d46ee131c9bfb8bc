/*
 * Exposes the manager's singleton through static methods and declares native callbacks for
 * connection, sign-out, sync results and external data changes. Each callback method wraps its
 * native call in a Runnable posted with Cocos2dxHelper.runOnGLThread, so the native side is
 * reached on the GL thread whatever thread raised the event. The synchronized load, save, remove
 * and sync methods share the class lock, so those calls never overlap each other; the background
 * cloud work they start is not covered by it.
 */
package jp.co.evrinia.libtlcore_old.google;

import android.util.Log;

import java.nio.ByteBuffer;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GooglePlayGameServicesUtils
{
    //region 公開インターフェース

    public static native void nativeConnectCallback(boolean connected);
    /**
     * Like nativeConnectCallback, these are invoked only from the posted Runnables below, where a
     * missing native binding is logged as a warning.
     */
    public static native void nativeDataChangedExternallyCallback(String[] slots);
    public static native void nativeDisconnectCallback(boolean success);
    public static native void nativeSyncFinishedCallback(String slot, boolean isRestore);

    public static void displayAchievements()
    {
        GooglePlayGameServicesManager.getInstance().showAchievements();
    }
    public static void displayLeaderboard(String id)
    {
        GooglePlayGameServicesManager.getInstance().showLeaderboard(id);
    }
    public static String getEmail()
    {
        return GooglePlayGameServicesManager.getInstance().getEmail();
    }
    public static String getId()
    {
        return GooglePlayGameServicesManager.getInstance().getId();
    }
    public static String getName()
    {
        return GooglePlayGameServicesManager.getInstance().getName();
    }
    public static void incrementAchievement(String id, int numSteps)
    {
        GooglePlayGameServicesManager.getInstance().incrementAchievement(id, numSteps);
    }
    public static boolean isConnected()
    {
        return GooglePlayGameServicesManager.getInstance().isConnected();
    }
    /**
     * Returns a direct buffer of exactly the slot's decoded length; an empty or missing slot gives
     * a zero-capacity buffer.
     */
    public static synchronized ByteBuffer loadData(String slot)
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#loadData()");
        byte[] bytes = GooglePlayGameServicesManager.getInstance().loadData(slot);
        if (bytes == null) {
            bytes = new byte[0];
        }
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length);
        data.put(bytes);
        return data;
    }

    //region onConnectCallback() タスク接続コールバック処理
    //コールバック受付メソッド
    public static void onConnectCallback(final boolean success)
    {
        //GLスレッドで実行するRunnable作成
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // A missing native implementation surfaces here as UnsatisfiedLinkError, which is
                // logged instead of escaping on the GL thread.
                try {
                    //JNI を呼び出して終了
                    nativeConnectCallback(success);
                } catch (java.lang.UnsatisfiedLinkError e) {
                    //Java側だけで実行した（あるいはJNI側の受け口がない）場合は、警告を出すのみ
                    Log.w("TLCORE_GAME", e.getMessage());
                }
            }
        };
        //RunnableをGLスレッドに送信・実行
        Cocos2dxHelper.runOnGLThread(task);
    }
    //endregion

    public static void onDataChangedExternallyCallback(final String[] slots)
    {
        // Called from syncSnapshot, often on an AsyncTask thread, so the native call is posted to
        // the GL thread.
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#onDataChangedExternallyCallback()");
        //GLスレッドで実行するRunnable作成
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    //JNI を呼び出して終了
                    nativeDataChangedExternallyCallback(slots);
                } catch (java.lang.UnsatisfiedLinkError e) {
                    //Java側だけで実行した（あるいはJNI側の受け口がない）場合は、警告を出すのみ
                    Log.w("TLCORE_GAME", e.getMessage());
                }
            }
        };
        //RunnableをGLスレッドに送信・実行
        Cocos2dxHelper.runOnGLThread(task);
    }

    /**
     * Called from the manager's signOut, which always passes true.
     */
    public static void onDisconnectCallback(final boolean success)
    {
        //GLスレッドで実行するRunnable作成
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    //JNI を呼び出して終了
                    nativeDisconnectCallback(success);
                } catch (java.lang.UnsatisfiedLinkError e) {
                    //Java側だけで実行した（あるいはJNI側の受け口がない）場合は、警告を出すのみ
                    Log.w("TLCORE_GAME", e.getMessage());
                }
            }
        };
        //RunnableをGLスレッドに送信・実行
        Cocos2dxHelper.runOnGLThread(task);
    }

    /**
     * Reports a slot's sync outcome; isRestore is true only when cloud data replaced the local
     * copy.
     */
    public static void onSyncFinishedCallback(final String slot, final boolean isRestore)
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#onSyncFinishedCallback()");
        //GLスレッドで実行するRunnable作成
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    //JNI を呼び出して終了
                    nativeSyncFinishedCallback(slot, isRestore);
                } catch (java.lang.UnsatisfiedLinkError e) {
                    //Java側だけで実行した（あるいはJNI側の受け口がない）場合は、警告を出すのみ
                    Log.w("TLCORE_GAME", e.getMessage());
                }
            }
        };
        //RunnableをGLスレッドに送信・実行
        Cocos2dxHelper.runOnGLThread(task);
    }

    /**
     * Local removal happens inside this lock; the cloud delete is queued and finishes outside it.
     */
    public static synchronized void removeData(String slot)
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#removeData()");
        GooglePlayGameServicesManager.getInstance().removeData(slot);
    }
    /**
     * Copies the bytes between the buffer's position and limit, advancing the caller's position to
     * the limit.
     */
    public static synchronized void saveData(String slot, ByteBuffer data, boolean now)
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#saveData()");
        byte[] writeData = new byte[data.remaining()];
        data.get(writeData);//writeData 配列にデータ取得
        GooglePlayGameServicesManager.getInstance().saveData(slot, writeData, now);
    }
    /**
     * Resets the save counter as well as the frequency, so the next save with now=true uploads.
     */
    public static void setSaveSyncFrequency(int times)
    {
        GooglePlayGameServicesManager.getInstance().setSaveSyncFrequency(times);
    }
    /**
     * Passing true lets a resolvable connection failure open the sign-in resolution screen once.
     */
    public static void signIn()
    {
        GooglePlayGameServicesManager.getInstance().connect(true);
    }
    public static void signOut()
    {
        GooglePlayGameServicesManager.getInstance().signOut();
    }
    /**
     * The int score widens to the long that submitScore takes.
     */
    public static void submitScoreLeaderboard(String id, int score)
    {
        GooglePlayGameServicesManager.getInstance().submitScore(id, score);
    }
    /**
     * Returns once the sync is queued; the outcome comes through onSyncFinishedCallback.
     */
    public static synchronized void syncData(String slot)
    {
        Log.d("TLCORE_GAME", "GooglePlayGameServicesUtils#syncData()");
        GooglePlayGameServicesManager.getInstance().syncData(slot);
    }
    public static void unlockAchievement(String id)
    {
        GooglePlayGameServicesManager.getInstance().unlockAchievement(id);
    }

    //endregion
}
