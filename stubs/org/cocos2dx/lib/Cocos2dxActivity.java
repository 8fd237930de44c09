// Stand-in for the cocos2d-x engine's activity; the engine is not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Builds no GL view, unlike cocos2d-x's activity.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /** There is no GL surface here: the runnable is queued on the main thread and runs after the caller returns. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
