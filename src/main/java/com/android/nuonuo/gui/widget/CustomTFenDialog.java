/*
 * A dialog that shows itself on construction with two numbers from a SignBean, the consecutive-day
 * count and the coin amount, and closes on its continue button.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.SignBean;

/**
 * 登陆积分（连续登陆超过7天）：不再显示7天的积分表，只显示连续天数和今天得到的金币
 */
public class CustomTFenDialog extends Dialog implements View.OnClickListener {

    private View view;
    private TextView tv_login_day;
    private TextView tv_gold_num;
    private Button btn_continue;

    public CustomTFenDialog(Context context, SignBean sign) {
        super(context, R.style.customDialog);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_fen_t, null);

        btn_continue = (Button) view.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);

        tv_login_day = (TextView) view.findViewById(R.id.tv_login_day);
        // The count is passed as a String into the continuous_landing template, so the template
        // must take a string argument; a %d there would throw.
        tv_login_day.setText(String.format(context.getString(R.string.continuous_landing), String.valueOf(sign.getSignNum())));

        tv_gold_num = (TextView) view.findViewById(R.id.tv_gold_num);
        // getNum() is shown as its plain decimal value.
        tv_gold_num.setText(String.valueOf(sign.getNum()));

        setContentView(view);
        show();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled here; the back key and outside taps keep Dialog's
        // default behaviour.
        switch (v.getId()){
            case R.id.btn_continue:
                dismiss();
                break;
        }
    }
}
