package com.solvibex;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's activity. Its statics do nothing before an activity exists.
 */
public class KJActivity extends Cocos2dxActivity {

    private static Cocos2dxActivity activity ()
    {
        return (Cocos2dxActivity)Cocos2dxActivity.getContext();
    }

    public static void safeUiThread (Runnable runnable_)
    {
        Cocos2dxActivity activity = activity();
        if(activity!=null)
        {
            activity.runOnUiThread(runnable_);
        }
    }

    /**
     * Queues runnable_ on the engine's thread, where native calls run.
     */
    public static void safeQueueEvent (Runnable runnable_)
    {
        Cocos2dxActivity activity = activity();
        if(activity!=null)
        {
            activity.runOnGLThread(runnable_);
        }
    }
}
