/*
 * A plain dialog with no title bar: a message line above a right-aligned bar of up to three
 * buttons. Each given button gets id 100 plus its slot and a color from its style. It also gets a
 * shared click handler that calls the one registered listener and then dismisses the dialog only
 * if auto-dismiss is set.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框：消息，最多三个按钮，按钮id依次为100、101、102
 */
public class CommonDialog extends Dialog {
    /**
     * Ids are tied to slots, not to how many buttons exist: with the second text null, the third
     * button still gets 102.
     */
    public static final int BUTTON_ID_BASE = 100;
    /** Button style 1 is the main action; any other style is secondary. */
    public static final int BUTTON_STYLE_MAIN = 1;

    public enum Style {
        WHITE_WITHOUT_HEADER
    }

    private final LinearLayout buttonBar;
    private final TextView messageView;
    private View.OnClickListener buttonClickListener;
    /**
     * Off by default, so a click leaves the dialog open unless the listener closes it.
     */
    private boolean autoDismiss = false;

    public CommonDialog(Context context, String title, String firstButton, int firstStyle, String secondButton,
                        int secondStyle, String thirdButton, int thirdStyle, Style style, boolean cancelable,
                        byte defaultButtonId, int iconResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With false, neither the back key nor an outside touch cancels the dialog.
        setCancelable(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp of padding in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        root.addView(messageView);
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        root.addView(buttonBar);
        String[] texts = {firstButton, secondButton, thirdButton};
        int[] styles = {firstStyle, secondStyle, thirdStyle};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // A null text leaves its slot empty. The default id is compared with each button's
                // id, so defaultButtonId 100 focuses the first button; ids 100 to 102 fit in a
                // byte.
                addButton(texts[i], styles[i], BUTTON_ID_BASE + i, BUTTON_ID_BASE + i == defaultButtonId);
            }
        }
        setContentView(root);
    }

    private void addButton(String text, int style, int id, boolean focused) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(style == BUTTON_STYLE_MAIN ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.DKGRAY);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    // The listener receives the clicked button itself, so it can tell the buttons
                    // apart by getId().
                    buttonClickListener.onClick(v);
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
        buttonBar.addView(button);
        if (focused) {
            button.requestFocus();
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    /** When set, a button click closes the dialog after the listener ran. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        setCanceledOnTouchOutside(dismiss);
    }

    public void setMessage(String message, boolean center) {
        messageView.setText(message);
        messageView.setGravity(center ? Gravity.CENTER : Gravity.START);
    }
}
