// Stand-in for the Kongzue dialog library's BaseDialog: holds the Android dialog a dialog shows.
package com.kongzue.dialog.util;

import android.app.AlertDialog;

public abstract class BaseDialog {
    protected AlertDialog dialog;

    public void doDismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
