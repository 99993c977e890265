/*
 * Shows a popup where the user picks weekdays, on and off times and two enable switches for a
 * timer, and hands the result to an Alarm_Listener as a 9-byte command. show() calls init() first.
 * init() resets the form and, unless type is "all", fills it from a 9-byte timer stored in the
 * "led_info" preferences under address + "timer". Tapping a time opens one shared entry dialog
 * that turns 12-hour input plus an am/pm choice into 24-hour bytes. Day taps toggle check[], the
 * switches set start and stop, and the save button packs everything with getCMD(). type and
 * address must be set before show(); listener, id, address and type must be set before saving.
 */
package com.gallador.rgb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.Interface.Alarm_Listener;
import com.gallador.rgb.R;
import com.gallador.rgb.util.StringUtils;

public class Alarm_Popup implements View.OnTouchListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	Activity context;
	View mMenuView;
	LinearLayout dialog_view;
	EditText ed_h, ed_m;
	Button btn_am, btn_pm, btn_save_dialog, btn_cancel_dialog;
	TextView txt_title;
	Switch switch_on, switch_off;
	TextView starttime, stoptime;
	Button btn_save, btn_cancel;
	TextView day0, day1, day2, day3, day4, day5, day6;
	/**
	 * day0 to day6 in index order; the same index selects the flag in check[] and the bit in
	 * day_byte.
	 */
	TextView[] day = new TextView[7];
	PopupWindow popupWindow;
	int id;
	String address;
	String type;

	boolean[] check = new boolean[7];

	Drawable btrue, bfalse;
	Dialog dialog;

	/**
	 * Tells the entry dialog's save button which label it is editing: 1 for the start time, 0 for
	 * the stop time.
	 */
	int on = 0;
	String am_pm;

	/**
	 * Times are held as 24-hour values, because entry adds 12 to the hour for pm.
	 */
	byte start_h;
	byte start_m;
	byte stop_h;
	byte stop_m;

	/**
	 * Mirror the two switches and become bytes 1 and 5 of the command.
	 */
	boolean start, stop;

	Alarm_Listener listener;

	byte[] day_byte = new byte[7];
	byte d1 = 0x01;
	byte d2 = 0x02;
	byte d3 = 0x04;
	byte d4 = 0x08;
	byte d5 = 0x10;
	byte d6 = 0x20;
	byte d7 = 0x40;

	public void show() {
		// init() must run first, so each opening shows defaults or the stored timer rather than
		// the last session's edits.
		init();
		View dialogView = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
		// Halves the activity window's alpha while the popup is open.
		setBackgroundAlpha(0.5f);
		popupWindow.showAtLocation(dialogView, Gravity.CENTER, 0, 0);// 以dialogView为父，在其center位置显示对话框
	}

	public Alarm_Popup(Activity context) {
		this.context = context;
		format = context.getResources().getString(R.string.format);
		format_time = context.getResources().getString(R.string.format_time);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Two separate trees: mMenuView is the popup body, and dialog_view holds the hour and
		// minute fields shown later in an AlertDialog.
		mMenuView = inflater.inflate(R.layout.activity_alarm, null);
		dialog_view = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		ed_h = (EditText) dialog_view.findViewById(R.id.edit_h);
		ed_m = (EditText) dialog_view.findViewById(R.id.edit_m);

		// 输入最大长度为2
		ed_h.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		ed_m.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });

		btn_am = (Button) dialog_view.findViewById(R.id.btn_am);
		btn_pm = (Button) dialog_view.findViewById(R.id.btn_pm);

		btn_save_dialog = (Button) dialog_view.findViewById(R.id.btn_save_dialog);
		btn_cancel_dialog = (Button) dialog_view.findViewById(R.id.btn_cancel_dialog);

		txt_title = (TextView) dialog_view.findViewById(R.id.txt_title);

		switch_on = (Switch) mMenuView.findViewById(R.id.switch_on);
		switch_off = (Switch) mMenuView.findViewById(R.id.switch_off);

		starttime = (TextView) mMenuView.findViewById(R.id.starttime);
		stoptime = (TextView) mMenuView.findViewById(R.id.stoptime);

		btn_save = (Button) mMenuView.findViewById(R.id.btn_save_new);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel_new);

		btn_save_dialog.setOnClickListener(this);
		btn_cancel_dialog.setOnClickListener(this);

		switch_on.setOnCheckedChangeListener(this);
		switch_off.setOnCheckedChangeListener(this);

		stoptime.setOnClickListener(this);
		starttime.setOnClickListener(this);
		btn_am.setOnClickListener(this);
		btn_pm.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		day0 = (TextView) mMenuView.findViewById(R.id.txt_day0);
		day1 = (TextView) mMenuView.findViewById(R.id.txt_day1);
		day2 = (TextView) mMenuView.findViewById(R.id.txt_day2);
		day3 = (TextView) mMenuView.findViewById(R.id.txt_day3);
		day4 = (TextView) mMenuView.findViewById(R.id.txt_day4);
		day5 = (TextView) mMenuView.findViewById(R.id.txt_day5);
		day6 = (TextView) mMenuView.findViewById(R.id.txt_day6);
		day[0] = day0;
		day[1] = day1;
		day[2] = day2;
		day[3] = day3;
		day[4] = day4;
		day[5] = day5;
		day[6] = day6;
		for (int i = 0; i < 7; i++) {
			check[i] = false;
			day[i].setOnClickListener(this);
		}
		// 实例化弹出窗体，宽高自适应，可获取焦点
		popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// The back key and a touch outside close the popup too; the dim goes with it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(this);

		// p2 marks a checked day and p1 an unchecked one; setCompoundDrawables uses each
		// drawable's current bounds, which the following lines set.
		btrue = context.getResources().getDrawable(R.mipmap.p2);
		bfalse = context.getResources().getDrawable(R.mipmap.p1);
		// 这一步很关键，确定坐标位置
		btrue.setBounds(0, 0, btrue.getMinimumWidth(), btrue.getMinimumHeight());
		bfalse.setBounds(0, 0, bfalse.getMinimumWidth(), bfalse.getMinimumHeight());

		dialog = getDialog();

		// Each day index gets one bit: day 0 uses 0x40, and days 1 to 6 use 0x01 up to 0x20, so
		// OR-ing the checked days gives byte 0 of the command.
		day_byte[0] = d7;
		day_byte[1] = d1;

		day_byte[2] = d2;

		day_byte[3] = d3;

		day_byte[4] = d4;

		day_byte[5] = d5;

		day_byte[6] = d6;

	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		context.getWindow().setAttributes(lp);
	}

	public void setListener(Alarm_Listener listener) {
		this.listener = listener;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// An ACTION_UP above the top edge of the sertalarm view closes the popup; returning true
		// consumes every touch on mMenuView.
		int height = mMenuView.findViewById(R.id.sertalarm).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				dismiss();
			}
		}
		return true;
	}

	/**
	 * The popup's dismiss listener restores full window alpha, undoing the 0.5 dim set in show().
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	String format;
	String format_time;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starttime:
			on = 1;
			// Preselects am or pm from the label's suffix so the dialog opens on the current half
			// of the day; any label without "am" counts as pm.
			if (starttime.getText().toString().contains("am")) {
				am_pm = "am";
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_am.setTextColor(context.getResources().getColor(R.color.white));
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				am_pm = "pm";
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_pm.setTextColor(context.getResources().getColor(R.color.white));
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_am.setTextColor(context.getResources().getColor(R.color.black));
			}
			setTime((TextView) v);
			break;
		case R.id.stoptime:
			on = 0;
			if (stoptime.getText().toString().contains("am")) {
				am_pm = "am";
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_am.setTextColor(context.getResources().getColor(R.color.white));
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				am_pm = "pm";
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_pm.setTextColor(context.getResources().getColor(R.color.white));
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_am.setTextColor(context.getResources().getColor(R.color.black));
			}
			setTime((TextView) v);
			break;
		case R.id.txt_day0:
			// check() picks the icon from the flag's old value, so the flag is flipped only after
			// the call.
			check(check[0], (TextView) v);
			check[0] = !check[0];
			break;
		case R.id.txt_day1:
			check(check[1], (TextView) v);
			check[1] = !check[1];
			break;
		case R.id.txt_day2:
			check(check[2], (TextView) v);
			check[2] = !check[2];
			break;
		case R.id.txt_day3:
			check(check[3], (TextView) v);
			check[3] = !check[3];
			break;
		case R.id.txt_day4:
			check(check[4], (TextView) v);
			check[4] = !check[4];
			break;
		case R.id.txt_day5:
			check(check[5], (TextView) v);
			check[5] = !check[5];
			break;
		case R.id.txt_day6:
			check(check[6], (TextView) v);
			check[6] = !check[6];
			break;
		case R.id.btn_save_new:
			// Sends the times shown: init() sets the defaults or the stored times, the dialog
			// the typed ones.
			byte[] data = getCMD();
			// Uses the id, address and type given through the setters.
			listener.setAlarm(id, address, type, data);
			dismiss();
			break;
		case R.id.btn_cancel_new:
			dismiss();
			break;
		case R.id.btn_am:
			am_pm = "am";
			btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
			btn_am.setTextColor(context.getResources().getColor(R.color.white));
			btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
			btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case R.id.btn_pm:
			am_pm = "pm";
			btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
			btn_pm.setTextColor(context.getResources().getColor(R.color.white));
			btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
			btn_am.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case R.id.btn_save_dialog:
			String time1 = ed_h.getText().toString();
			String time2 = ed_m.getText().toString();
			// Both fields must be non-empty. The joined text is then split again, which rejects a
			// part that itself contains a colon.
			if (time1 == null || time1.equals("") || time2 == null || time2.equals("")) {
				Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
			} else {
				String time = time1 + ":" + time2;
				if (time == null || time.split(":").length != 2) {
					Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
				} else {
					String times[] = time.split(":");
					System.out.println("准确时间" + time + "长度" + times.length + "  时间1" + times[0] + "  时间2" + times[1]);
					if (on == 1) {
						// Hours are typed on a 12-hour clock as 0 to 11 and minutes as 0 to 59;
						// anything higher only shows format_time and leaves the dialog open.
						int h = Integer.parseInt(times[0]);
						int m = Integer.parseInt(times[1]);
						if (h >= 12) {
							Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
						} else {
							if (m >= 60) {
								Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
							} else {
								// The label keeps the typed text, while pm adds 12 to the stored
								// hour: "7" and "30" with pm give "7:30pm" and start_h 19.
								starttime.setText(time + am_pm);
								if (am_pm.equals("pm")) {
									h = h + 12;
								}
								start_h = (byte) h;
								start_m = (byte) m;
								dialog.dismiss();
							}
						}
					} else {
						// Same checks and conversion as the start branch, but the results go to
						// stoptime, stop_h and stop_m.
						int h = Integer.parseInt(times[0]);
						int m = Integer.parseInt(times[1]);
						if (h >= 12) {
							Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
						} else {
							if (m >= 60) {
								Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
							} else {
								if (am_pm.equals("pm")) {
									h = h + 12;
								}
								stoptime.setText(time + am_pm);

								stop_h = (byte) h;
								stop_m = (byte) m;
								dialog.dismiss();
							}
						}
					}
				}
			}
			break;
		case R.id.btn_cancel_dialog:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * check holds the state before the tap: a checked day gets the p1 icon and an unchecked day
	 * gets p2.
	 */
	private void check(boolean check, TextView view) {
		if (check) {
			System.out.println("不不选中");
			view.setCompoundDrawables(null, bfalse, null, null);
		} else {
			System.out.println("选中");
			view.setCompoundDrawables(null, btrue, null, null);
		}
	}

	/**
	 * Strips the am/pm suffix and prefills hour and minute from "hh:mm"; text that does not split
	 * into two parts leaves the fields as they were.
	 */
	private void setTime(TextView v) {
		String time = v.getText().toString();
		time = time.replace("am", "");
		time = time.replace("pm", "");

		String times[] = time.split(":");
		if (times.length == 2) {
			ed_h.setText(times[0]);
			ed_m.setText(times[1]);
		}
		dialog.show();
	}

	/**
	 * The dialog is built once in the constructor and reused.
	 */
	private Dialog getDialog() {
		txt_title.setText(context.getResources().getString(R.string.enter_time));
		AlertDialog.Builder dialog = new AlertDialog.Builder(context).setView(dialog_view);
		return dialog.create();
	}

	/**
	 * Returns null for type "all", for a missing or empty entry, and for a hex string that does
	 * not decode to exactly 9 bytes after its spaces are removed.
	 */
	private byte[] getTimer() {
		byte[] data = null;
		if (type.equals("all")) {
			data = null;
		} else {
			System.out.println("进入这里s");
			SharedPreferences sp = context.getSharedPreferences("led_info", Context.MODE_PRIVATE);
			String timerdata = sp.getString(address + "timer", null);
			if (timerdata == null || timerdata.length() == 0) {
				System.out.println("进入这里g");
				data = null;

			} else {
				timerdata = timerdata.replaceAll(" ", "");
				System.out.println("定是信息：" + timerdata);
				data = StringUtils.HexToByteArr(timerdata);
				if (data.length == 9) {
					System.out.println("进入这里n");
				} else {
					System.out.println("进入这里u");
					data = null;
				}
			}
		}

		return data;
	}

	private void init() {

		// Resets first, so a missing or rejected stored timer leaves the defaults of no days, both
		// switches off, 08:00am and 08:00pm (hours 8 and 20).
		for (int i = 0; i < 7; i++) {
			day[i].setCompoundDrawables(null, bfalse, null, null);
			check[i] = false;
		}
		// Unchecking a checked switch also runs onCheckedChanged, which clears start or stop.
		switch_on.setChecked(false);
		switch_off.setChecked(false);
		starttime.setText("08:00am");
		stoptime.setText("08:00pm");
		start_h = 8;
		start_m = 0;
		stop_h = 20;
		stop_m = 0;

		// 从配置文件中获取定时信息
		byte[] data = getTimer();

		char[] ch;
		int h, m;
		String sh = "";
		String sm = "";
		String time;
		// 处理定时信息
		if (data != null && data.length == 9) {
			// Character i, counted from 2, marks day 8 - i, so position 2 goes to day 6 and
			// position 7 to day 1, and position 1 marks day 0. Each day's flag is false after the
			// reset, so check() draws the p2 icon before the flag is set.
			String week = StringUtils.binary2(data[0]);
			ch = week.toCharArray();
			for (int i = 2; i < ch.length; i++) {
				if (ch[i] == '1') {
					check(check[6 - i + 2], day[6 - i + 2]);
					check[6 - i + 2] = true;
				}
			}
			if (ch[1] == '1') {
				check(check[0], day[0]);
				check[0] = true;
			}

			// 开始定时开关
			if (data[1] == 1) {
				switch_on.setChecked(true);
				start = true;
			} else {
				switch_on.setChecked(false);
				start = false;
			}

			// 关闭定时开关
			if (data[5] == 1) {
				switch_off.setChecked(true);
				stop = true;
			} else {
				switch_off.setChecked(false);
				stop = false;
			}

			// 设置开始时间
			h = data[2];
			m = data[3];
			sh = "";
			sm = "";
			// A stored hour of 12 or more is shown as pm with 12 removed, and both parts are
			// padded to two digits: bytes 19 and 5 show as "07:05pm", and 12 shows as "00" pm.
			if (h >= 12) {
				am_pm = "pm";
				h = h - 12;
			} else {
				am_pm = "am";
			}

			if (h < 10 && h > 0) {
				sh = "0" + h;
			} else if (h >= 10) {
				sh = "" + h;
			} else if (h == 0) {
				sh = "00";
			}

			if (m < 10 && m > 0) {
				sm = "0" + m;
			} else if (m >= 10) {
				sm = "" + m;
			} else if (m == 0) {
				sm = "00";
			}

			time = sh + ":" + sm;
			starttime.setText(time + am_pm);
			// The raw 24-hour bytes are kept, so saving without edits sends the stored times back
			// unchanged.
			start_h = data[2];
			start_m = data[3];

			// 设置关闭时间
			if (data[6] != 0 || data[7] != 0) {

				// Reached only when the stop hour or minute is non-zero; a stored 00:00 stop keeps
				// the 08:00pm default and stop_h 20.
				h = data[6];
				m = data[7];
				sh = "";
				sm = "";
				if (h >= 12) {
					am_pm = "pm";
					h = h - 12;
				} else {
					am_pm = "am";
				}

				System.out.println("AAA=" + h + "    A=" + (data[6] & 0xff));
				if (h < 10 && h > 0) {
					sh = "0" + h;
				} else if (h >= 10) {
					sh = "" + h;
				} else if (h == 0) {
					sh = "00";
				}

				if (m < 10 && m > 0) {
					sm = "0" + m;
				} else if (m >= 10) {
					sm = "" + m;
				} else if (m == 0) {
					sm = "00";
				}

				time = sh + ":" + sm;
				stoptime.setText(time + am_pm);
				stop_h = data[6];
				stop_m = data[7];
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps start and stop in step with the switches for getCMD().
		switch (buttonView.getId()) {
		case R.id.switch_on:
			System.out.println("状态=" + isChecked);
			start = isChecked;
			break;
		case R.id.switch_off:
			stop = isChecked;
			System.out.println("状态=" + isChecked);
			break;

		}
	}

	/**
	 * byte 0 星期位掩码 byte 1 打开开关标志 byte 2 开起来的小时 byte 3 开启来的分钟
	 * byte 4 秒 默认为0 byte 5 关闭开关标志 byte 6 关闭来的小时 byte 7 关闭来的分钟 byte 8 关闭来的秒 默认为0
	 */
	private byte[] getCMD() {
		// Example: days 0 and 2 checked, start on at 19:30 and stop off give 0x42, 1, 19, 30, 0,
		// 0, stop_h, stop_m, 0. Stop hour and minute are written even when stop is off.
		byte[] cmd = new byte[9];
		if (start) {
			System.out.println("第一这是开的");
			cmd[1] = 0x01;
		} else {
			System.out.println("第一这是关的");
			cmd[1] = 0x00;
		}
		byte start_time = 0x00;
		for (int i = 0; i < 7; i++) {
			if (check[i]) {
				System.out.println("选中=" + i);
				start_time = (byte) (start_time | day_byte[i]);
			}
		}
		cmd[0] = start_time;

		cmd[2] = start_h;

		cmd[3] = start_m;

		cmd[4] = 0x00;

		if (stop) {
			System.out.println("第二这是开的");
			cmd[5] = 0x01;
		} else {
			System.out.println("第二这是关的");
			cmd[5] = 0x00;
		}

		cmd[6] = stop_h;

		cmd[7] = stop_m;

		cmd[8] = 0x00;

		return cmd;
	}

}
