package com.evsania.hfbm.app.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message with an OK button. A context that is no running activity, such as the
 * application, cannot hold a dialog, so the message then shows as a toast.
 */
public class GenericAlertDialog {

    public void showAlert(Context context, String title, String message) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, title + " : " + message, Toast.LENGTH_LONG).show();
        }
    }
}
