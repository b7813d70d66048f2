/*
 * Wraps an AlertDialog built once in the constructor with a title, a message and two buttons, and
 * forwards button clicks to an optional listener. The listener is read at click time, so
 * setClickListener works before or after show. With no listener set, a click only closes the
 * dialog. show catches and logs any Throwable that dialog.show throws instead of passing it on.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.autonavi.common.impl.DebugLog;

public class AlertDialogFragment {

    public interface AlertDialogClickListener{
        void onPositiveClick();

        void onNegativeClick();
    }

    private AlertDialog dialog;
    /**
     * This stays null until setClickListener is called, and both button handlers check it before
     * each use.
     */
    private AlertDialogClickListener mClickListener = null;

    public AlertDialogFragment(Activity activity, String title, String message, String positiveText, String negativeText){
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mClickListener != null){
                            mClickListener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mClickListener != null){
                            mClickListener.onNegativeClick();
                        }
                    }
                })
                .create();
    }

    public void show(){
        try {
            dialog.show();
        } catch (Throwable ex){
            DebugLog.error(ex);
        }
    }

    public void setClickListener(AlertDialogClickListener l)
    {
        mClickListener = l;
    }
}
