package com.solvibex.support;

import android.app.AlertDialog;

import com.solvibex.KJActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KJDebug {

    /**
     * Shows text_ in an alert dialog over the running activity. Callable from any thread.
     */
    public static void showAlert (final String text_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(Cocos2dxActivity.getContext()).setMessage(text_).show();
                    }
                });
    }
}
