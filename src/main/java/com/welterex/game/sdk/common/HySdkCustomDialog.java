/*
 * A dialog whose style, layout and views are looked up by name at run time through
 * AppConfig.resourceId. The constructor sets the message and gives both buttons one close action.
 * setCfmBtnListener and setCancelBtnListener replace that action with a listener that gets the
 * current text and button title. After that, the dialog stays open unless the listener dismisses
 * it.
 */
package com.welterex.game.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;

/**
 * A message with a confirm and a cancel button; a button with no listener closes the dialog.
 */
public class HySdkCustomDialog extends Dialog {
    public interface HySdkDiglogListener {
        /** The clicked button, the dialog's text and the button's title. */
        void onClick(View view, String text, String title);
    }

    private final TextView textView;
    private final Button cfmBtn;
    private final Button cancelBtn;

    public HySdkCustomDialog(Context context, String message) {
        // resourceId gives 0 for an unknown name, so every name used here has to exist in the
        // app's resources.
        super(context, AppConfig.resourceId(context, "Sj_MyDialog", "style"));
        setContentView(AppConfig.resourceId(context, "hysdk_custom_dialog", "layout"));
        textView = findViewById(AppConfig.resourceId(context, "dialog_text", "id"));
        cfmBtn = findViewById(AppConfig.resourceId(context, "cfm_btn", "id"));
        cancelBtn = findViewById(AppConfig.resourceId(context, "cancel_btn", "id"));
        textView.setText(message);
        // One shared listener dismisses the dialog from either button until a custom listener
        // replaces it.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cfmBtn.setOnClickListener(close);
        cancelBtn.setOnClickListener(close);
    }

    public void setCfmBtnListener(HySdkDiglogListener listener) {
        setListener(cfmBtn, listener);
    }

    public void setCancelBtnListener(HySdkDiglogListener listener) {
        setListener(cancelBtn, listener);
    }

    /**
     * Text and title are read at click time, so a later setDialogtext or title change shows in
     * what the listener receives.
     */
    private void setListener(final Button button, final HySdkDiglogListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a null listener fails on click.
                listener.onClick(v, textView.getText().toString(), button.getText().toString());
            }
        });
    }

    public void hideCancelBtn() {
        // GONE removes the button from the layout, so it takes no space.
        cancelBtn.setVisibility(View.GONE);
    }

    public void setDialogtext(String text) {
        textView.setText(text);
    }

    public void setCancelBtnTitle(String title) {
        cancelBtn.setText(title);
    }

    public void setCfmBtnTitle(String title) {
        cfmBtn.setText(title);
    }
}
