/*
 * A dialog built in code that shows a spinner above a cancel button. A click calls the listener
 * first and then dismisses the dialog, so the listener runs while the dialog is still showing.
 */
package com.welterex.game.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A wait that locks the screen while a request runs; its cancel button tells the listener.
 */
public class LoadingLockView extends Dialog {
    public interface DialogListener {
        void onClick();
    }

    /**
     * themeResId picks the dialog's style. The listener is called without a null check, so it must
     * not be null.
     */
    public LoadingLockView(Context context, int themeResId, final DialogListener listener) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ProgressBar(context));
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
                dismiss();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
