/*
 * Shows a titled message with confirm and back buttons, firing the Hink or Cancel callback after
 * dismissing; either callback may be left unset. The dialog appears on construction and ignores
 * back-key and outside-touch cancelling, so one of its buttons has to be pressed to leave it.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;

/**
 * 提示
 */
public class CustomHintDialog extends Dialog implements View.OnClickListener {

    private Button queryBtn, backBtn;
    private TextView textView;
    private View view;
    private Hink hink;
    private Cancel cancel;
    private TextView titleText;

    public CustomHintDialog(Context context, String title, String hinkStr) {
        super(context, R.style.customDialog);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_hint, null);

        queryBtn = (Button) view.findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);

        backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        textView = (TextView) view.findViewById(R.id.hint_text);

        titleText = (TextView) view.findViewById(R.id.title);
        // The message text is always set, while a null title leaves the layout's own title text in
        // place.
        textView.setText(hinkStr);

        if (title != null) {
            titleText.setText(title);
        }
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(view);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_btn:
                // The dialog is closed before the callback runs, not after.
                dismiss();
                if (hink != null) {
                    hink.prompt();
                }
                break;
            case R.id.back_btn:
                dismiss();
                if (cancel != null) {
                    cancel.prompt();
                }
                break;
        }
    }

    public Hink getHink() {
        return hink;
    }

    public void setHink(Hink hink) {
        this.hink = hink;
    }

    public Cancel getCancel() {
        return cancel;
    }

    public void setCancel(Cancel cancel) {
        this.cancel = cancel;
    }

    /**
     * Hink and Cancel have the same shape; which one fires depends only on the button pressed.
     */
    public interface Hink {
        void prompt();
    }

    public interface Cancel {
        void prompt();
    }
}
