/*
 * A dialog that shows itself on construction with a date picker capped at today. On confirm it
 * passes the chosen date to a ModifyDate callback as a zero-padded year-month-day string.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.android.nuonuo.R;

import java.util.Locale;

/**
 * 生日（日期）选择
 */
public class CustomDateDialog extends Dialog implements View.OnClickListener {

	private View view;
	private DatePicker datePicker;
	private Button queryBtn, backBtn;
	private ModifyDate modifyDate;

	public CustomDateDialog(Context context, int theme) {
		super(context, theme);
		// Because the constructor calls show(), the callback has to be set right after
		// construction.
		view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_date, null);
		datePicker = (DatePicker) view.findViewById(R.id.m_datePicker);
		// 生日不能晚于今天
		datePicker.setMaxDate(System.currentTimeMillis());
		queryBtn = (Button) view.findViewById(R.id.query_btn);
		queryBtn.setOnClickListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		setContentView(view);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_btn:
			// The dialog closes first and then the callback runs. With no callback set, confirming
			// only closes the dialog.
			dismiss();
			// getMonth is zero-based, hence the +1: year 1990, month index 4, day 8 gives
			// 1990-05-08. The fixed locale keeps the output independent of the device default.
			if (modifyDate != null) {
				// 格式如 1990-05-08
				modifyDate.set(String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
			}
			break;
		case R.id.back_btn:
			dismiss();
			break;
		}
	}

	public void setModifyDate(ModifyDate modifyDate) {
		this.modifyDate = modifyDate;
	}

	public interface ModifyDate {
		public void set(String date);
	}
}
