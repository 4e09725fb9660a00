/*
 * Shows a custom layout as a toast filling the screen and cancels it after one second through a
 * Handler. makeToast inflates and shows the toast at once and returns it, so the caller can cancel
 * it sooner.
 */
package com.brivolor.common.util;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

@Deprecated
public class ToastHelper {

    public Toast makeToast(final Activity activity, final int layoutInt) {
        return showToast(activity, layoutInt, 1000);
    }

    private Toast showToast(final Activity activity, final int layoutInt, final long duration) {

        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(layoutInt, null, false);
        Toast toast = new Toast(activity.getApplicationContext());
        // Gravity.FILL with zero offsets stretches the toast view over the whole window.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancelling at 1000 ms ends the toast before LENGTH_SHORT would.
                toast.cancel();
            }
        }, duration);

        return toast;
    }
}
