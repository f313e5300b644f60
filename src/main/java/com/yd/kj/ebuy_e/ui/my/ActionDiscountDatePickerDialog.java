/*
 * Opens a system date picker titled for the discount's start date, starting on the day of the
 * given millisecond time, with this object as the date-set listener.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.fendabex.comlib.help.DateHelp;

import java.util.Calendar;

public class ActionDiscountDatePickerDialog implements
		DatePickerDialog.OnDateSetListener {

	private DatePickerDialog mDatePickerDialog;

	public void show(Context context, long startTiew) {
		Calendar cStart = DateHelp.getCalendar();// 默认是当前日期
		// Calendar months are zero-based, which matches DatePickerDialog's month argument, so no
		// shift is needed.
		cStart.setTimeInMillis(startTiew);
		mDatePickerDialog = new DatePickerDialog(context,
				ActionDiscountDatePickerDialog.this, cStart.get(Calendar.YEAR),
				cStart.get(Calendar.MONTH), cStart.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.setTitle("设置减免活动-开始时间");
		mDatePickerDialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}
}
