/*
 * Shows a modal message dialog with one confirm button as soon as it is constructed. The message
 * comes from the constructor argument. Back presses and outside touches do not close it; only the
 * button does, by dismissing the dialog.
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
 * 自定义提示对话框
 */
public class CustomAlterDialog extends Dialog implements View.OnClickListener {
    private TextView textView;
    private Button queryBtn;
    private View view;

    public CustomAlterDialog(Context context, String hinkStr) {
        // Uses the R.style.customDialog theme and the custom_dialog_alter layout rather than the
        // default dialog frame.
        super(context, R.style.customDialog);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_alter, null);
        queryBtn = (Button) view.findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);
        textView = (TextView) view.findViewById(R.id.hint_text);
        textView.setText(hinkStr);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        // show() runs in the constructor, so creating the dialog displays it; the context must be
        // able to host a window at that moment.
        show();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on R.id.query_btn dismiss the dialog; any other id is ignored.
        switch (v.getId()) {
            case R.id.query_btn:
                dismiss();
                break;
        }
    }
}
