package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cocos2d-x engine's helper: the game's activity, and the engine's GL thread,
 * one thread that runs the tasks it is given in order.
 */
public class Cocos2dxHelper {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    /**
     * A plain daemon thread here, not cocos2d-x's GL render thread.
     */
    public static void runOnGLThread(Runnable task) {
        GL_THREAD.execute(task);
    }
}
