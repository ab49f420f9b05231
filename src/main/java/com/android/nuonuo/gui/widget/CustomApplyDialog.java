/*
 * Shows a one-button notice dialog as soon as it is constructed. The button only dismisses it, and
 * back-key and outside-touch cancelling are both off, so that button is the only way to close it.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;

/**
 * 授权提示
 */
public class CustomApplyDialog extends Dialog implements View.OnClickListener {

    private Button queryBtn;
    private View view;

    public CustomApplyDialog(Context context) {
        super(context, R.style.customDialog);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_apply, null);

        queryBtn = (Button) view.findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(view);
        // Constructing the dialog is enough to display it; callers never need to call show()
        // themselves.
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.query_btn:
                if(isShowing()){
                    dismiss();
                }
                break;
        }
    }
}
