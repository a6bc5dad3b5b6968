/*
 * Shows a centered dialog holding a date picker and a time picker and turns their combined
 * selection into one calendar value. Only the static create method looks up the two pickers, so
 * the setters and getters need an instance built by it. getCalendar and getTimeInMillis re-read
 * both pickers at the moment they are called.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.quadavik.R;

import java.util.GregorianCalendar;

/**
 * 日期、时间二合一选择对话框
 */
public class DateTimePickerDialog extends Dialog{

	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Month is zero-based, as in both DatePicker and GregorianCalendar, so 0 is the first month
	 * and no conversion is needed.
	 */
	private int year, month, dayOfMonth;
	private int hour, minute;

	public DateTimePickerDialog(Context context, final int theme) {
		super(context, theme);
	}

	/**
	 * Each call builds a new dialog, and its cancel listener dismisses that same dialog.
	 */
	public static final DateTimePickerDialog create(Context context){
		final DateTimePickerDialog instance = new DateTimePickerDialog(context, R.style.date_and_time_picker_dialog);
		instance.setContentView(R.layout.date_and_time_picker);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		instance.datePicker = (DatePicker)instance.findViewById(R.id.DatePicker);
		instance.timePicker = (TimePicker)instance.findViewById(R.id.TimePicker);
		
		instance.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.dismiss();
			}
		});
		
		return instance;
	}
	
	/**
	 * Copies the pickers' current values into the fields, so changes the user made replace
	 * whatever setDate or setTime stored earlier.
	 */
	private void readPickers(){
		year = datePicker.getYear();
		month = datePicker.getMonth();
		dayOfMonth = datePicker.getDayOfMonth();
		hour = timePicker.getCurrentHour();
		minute = timePicker.getCurrentMinute();
	}
	
	public DateTimePickerDialog setTime(int hour, int minute){
		this.hour = hour;
		this.minute = minute;
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		return this;
	}
	
	public DateTimePickerDialog setDate(int year, int monthOfYear, int dayOfMonth){
		this.year = year;
		this.month = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		datePicker.init(year, monthOfYear, dayOfMonth, null);
		return this;
	}
	
	/**
	 * The OK button only runs this listener; it does not dismiss the dialog by itself.
	 */
	public DateTimePickerDialog setOnOkClickListener(View.OnClickListener listener){
		findViewById(R.id.button_ok).setOnClickListener(listener);
		return this;
	}
	
	public final GregorianCalendar getCalendar(){
		readPickers();
		// Seconds and milliseconds are zero and the default time zone applies; month 0, day 5,
		// hour 14, minute 30 gives 14:30:00 on day 5 of the first month.
		return new GregorianCalendar(year, month, dayOfMonth, hour, minute);
	}
	
	public final long getTimeInMillis(){
		return getCalendar().getTimeInMillis();
	}
}
