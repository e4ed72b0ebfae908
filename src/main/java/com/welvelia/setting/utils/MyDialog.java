/*
 * A dialog with no title whose only content is a spinning ProgressBar. showDialog only builds it,
 * so callers still have to call show() themselves.
 */
package com.welvelia.setting.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading dialog: a spinning progress view.
 */
public class MyDialog extends Dialog {

    private MyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public static MyDialog showDialog(Context context) {
        return new MyDialog(context);
    }
}
