// Stand-in for the Kongzue v3 MessageDialog: an AlertDialog with title, message, ok and cancel buttons.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    private OnDialogButtonClickListener okListener;

    public static MessageDialog show(Activity activity, CharSequence title, CharSequence message,
                                     CharSequence okText, CharSequence cancelText) {
        MessageDialog d = new MessageDialog();
        d.dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(okText, null).setNegativeButton(cancelText, null).show();
        // Replaces the auto-dismiss of the ok button: the listener decides (false closes).
        d.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (d.okListener == null || !d.okListener.onClick(d, v)) d.doDismiss();
        });
        return d;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }
}
