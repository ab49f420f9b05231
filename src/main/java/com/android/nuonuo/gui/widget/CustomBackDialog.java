/*
 * Shows a two-button dialog on construction and reports which button was pressed through the
 * optional Back callback: 0 for the close button and 1 for the back button, with the dialog
 * dismissed in both cases. Because it shows itself in the constructor, callers attach the callback
 * afterwards; this still works because the callback is only read on click.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;

/**
 * 返回提示
 */
public class CustomBackDialog extends Dialog implements View.OnClickListener {

    private Back back;
    private Button closeBtn;
    private Button backBtn;
    private View view;

    public CustomBackDialog(Context context, int theme) {
        // Unlike its sibling dialogs, the theme comes from the caller, and cancelling by back key
        // or outside touch is left at the Dialog default.
        super(context, theme);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_back, null);
        closeBtn = (Button) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        setContentView(view);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_btn:// 关闭此次页面
                if(back != null){
                    back.setBack(0);
                }
                dismiss();
                break;
            case R.id.back_btn:// 不关闭，返回上一页
                if(back != null){
                    back.setBack(1);
                }
                dismiss();
                break;
        }
    }

    public Back getBack() {
        return back;
    }

    public void setBack(Back back) {
        this.back = back;
    }

    public interface Back{
        void setBack(int id);
    }
}
