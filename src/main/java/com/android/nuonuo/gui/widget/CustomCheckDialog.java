/*
 * Collects a reason in a text field and hands it to the caller. The confirm button dismisses the
 * dialog and passes the text to Hint; the back button dismisses it and fires Cancel. The dialog
 * appears on construction and cannot be cancelled by back key or outside touch, so one of the two
 * buttons must be used to leave it.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.nuonuo.R;

/**
 * 审核操作
 */
public class CustomCheckDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept to look up the fallback string when no reason is typed.
     */
    private Context context;
    private Button queryBtn, backBtn;
    private View view;
    private EditText reasonEdittext;
    private Hint hint;
    private Cancel cancel;

    public CustomCheckDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_check, null);

        queryBtn = (Button) view.findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);

        backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        reasonEdittext = (EditText) view.findViewById(R.id.reason_edittext);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(view);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.query_btn:
                if(isShowing()){
                    dismiss();
                }
                if(hint != null){
                    String reason = reasonEdittext.getText().toString();
                    // An empty entry is replaced by the R.string.not resource, so Hint never
                    // receives an empty string; whitespace-only text is passed through unchanged.
                    if(reason == null || reason.equals("")){
                        reason = context.getString(R.string.not);
                    }
                    hint.prompt(reason);
                }
                break;
            case R.id.back_btn:
                if(isShowing()){
                    dismiss();
                }
                // Cancel receives no text, so whatever was typed is discarded.
                if(cancel != null){
                    cancel.prompt();
                }
                break;
        }
    }

    public Hint getHint() {
        return hint;
    }

    public void setHint(Hint hint) {
        this.hint = hint;
    }

    public Cancel getCancel() {
        return cancel;
    }

    public void setCancel(Cancel cancel) {
        this.cancel = cancel;
    }

    public interface Hint{
        void prompt(String str);
    }

    public interface Cancel{
        void prompt();
    }
}
