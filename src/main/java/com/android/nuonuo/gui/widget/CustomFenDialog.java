/*
 * Builds a sign-in reward dialog from a SignBean. It shows the bean's num as the gold count, fills
 * the consecutive-day text from signNum, and lays out seven day cells over two grids with days up
 * to num marked selected. The single button just dismisses, and the dialog shows itself at the end
 * of construction.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.adapter.FenDialogAdapter;
import com.android.nuonuo.gui.bean.FenBean;
import com.android.nuonuo.gui.bean.SignBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆积分
 */
public class CustomFenDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView tv_login_day;
    private GridView gv_top,gv_bottom;
    private Button btn_continue;
    private View view;
    private TextView tv_gold_num;

    public CustomFenDialog(Context context, SignBean sign) {
        super(context, R.style.customDialog);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_fen, null);

        btn_continue = (Button) view.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);

        tv_login_day = (TextView) view.findViewById(R.id.tv_login_day);

        gv_top = (GridView) view.findViewById(R.id.gv_top);
        gv_bottom = (GridView) view.findViewById(R.id.gv_bottom);

        tv_gold_num = (TextView) view.findViewById(R.id.tv_gold_num);
        tv_gold_num.setText(String.valueOf(sign.getNum()));

        // continuous_landing is used as a format string and receives signNum as its only argument.
        tv_login_day.setText(String.format(context.getString(R.string.continuous_landing), String.valueOf(sign.getSignNum())));

        initData(sign.getNum());

        setContentView(view);
        show();
    }

    /**
     * Creates entries for days 1 to 7, each with fen equal to its day, and marks every day not
     * above selectID as selected. For example, selectID 3 selects days 1, 2 and 3, while 0 or less
     * selects none and 7 or more selects all.
     */
    private void initData(int selectID){
        List<FenBean> fenBeans = new ArrayList<FenBean>();
        for(int i = 1;i <= 7; i++){
            FenBean fenBean = new FenBean();
            fenBean.setDay(i);
            fenBean.setFen(i);
            if(selectID >= i){
                fenBean.setSelect(true);
            }
            fenBeans.add(fenBean);
        }

        // The subList views split the list into days 1–4 for the top grid and days 5–7 for the
        // bottom; both views share the one backing list.
        FenDialogAdapter fenDialogAdapterTop = new FenDialogAdapter(context, fenBeans.subList(0, 4));
        FenDialogAdapter fenDialogAdapterBootom = new FenDialogAdapter(context, fenBeans.subList(4, fenBeans.size()));

        gv_top.setAdapter(fenDialogAdapterTop);
        gv_bottom.setAdapter(fenDialogAdapterBootom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_continue:
                dismiss();
                break;
        }
    }
}
