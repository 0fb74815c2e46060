/*
 * Shows a fixed-size overlay window, centred at the top of the screen, holding the rcrq widgets.
 * It keeps them matched to the ircrq values stored in TheApplication. The constructor inflates and
 * adds the window, keeps the widgets in static fields and draws the stored values. The static
 * update methods store the new value first and redraw only when the widgets exist, so a value set
 * before construction still appears. Releasing main_rcrq sends one fixed command through the
 * CarStatus MCU.
 */
package com.belvetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvetra.car.CarStatus;
import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.TheApplication;

public class FloatingBox {

	private WindowManager windowManager;
	/**
	 * Set to null by removeFloatingBox, so a second removal does nothing.
	 */
	public  View floatingView;

	/** 布局参数. */
	private WindowManager.LayoutParams params;
	
	/**
	 * Filled by each constructor from the float_rcrq dimensions and used as the window size.
	 */
	public static int layoutWidth = 0;
	public static int layoutHeight = 0;

	/**
	 * Static so that the static update and hide methods reach the widgets of the most recently
	 * built box.
	 */
	private static TextView btn_rcrq_fl = null;
	private static TextView btn_rcrq_fx = null;
	private static TextView tv_rcrq_wd = null;
	
	private static View v_rcrq = null;

	/**
	 * Indexed by the status value: the fl tables take 0..7 and the fx tables take 0..5. The 7865
	 * tables are used when PLATFORM_ID is "6319".
	 */
	public static int rcrq_fl[] = { R.drawable.rcrq_fl0, R.drawable.rcrq_fl1,
			R.drawable.rcrq_fl2, R.drawable.rcrq_fl3, R.drawable.rcrq_fl4,
			R.drawable.rcrq_fl5, R.drawable.rcrq_fl6, R.drawable.rcrq_fl7 };

	public static int rcrq_fx[] = { R.drawable.rcrq_fx0, R.drawable.rcrq_fx1,
			R.drawable.rcrq_fx2, R.drawable.rcrq_fx3, R.drawable.rcrq_fx4,
			R.drawable.rcrq_fx5 };

	public static int rcrq_7865_fl[] = { R.drawable.rcrq_7865_fl0,
			R.drawable.rcrq_7865_fl1, R.drawable.rcrq_7865_fl2,
			R.drawable.rcrq_7865_fl3, R.drawable.rcrq_7865_fl4,
			R.drawable.rcrq_7865_fl5, R.drawable.rcrq_7865_fl6,
			R.drawable.rcrq_7865_fl7 };

	public static int rcrq_7865_fx[] = { R.drawable.rcrq_7865_fx0,
			R.drawable.rcrq_7865_fx1, R.drawable.rcrq_7865_fx2,
			R.drawable.rcrq_7865_fx3, R.drawable.rcrq_7865_fx4,
			R.drawable.rcrq_7865_fx5 };

	private TheApplication app = null;

	public void removeFloatingBox() {

		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
		}
	}

	/**
	 * 初始化控件点击事件
	 */
	public FloatingBox(Context context) {

		Log.d("canbus", " 11 FloatingBox  ");
		Resources mResources = context.getResources();
		layoutWidth = (int) mResources.getDimension(R.dimen.float_rcrq_width);
		layoutHeight = (int) mResources
				.getDimension(R.dimen.float_rcrq_height);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		app = (TheApplication) context.getApplicationContext();

		floatingView = LayoutInflater.from(app).inflate(R.layout.fyt_touch_rcrq, null);

		/* 定义布局参数 */
		params = new WindowManager.LayoutParams();
		/* 设置为系统级窗口 */
		params.type = 2024;
		/* 设置像素格式 */
		params.format = PixelFormat.RGBA_8888;
		/* 设置触摸监听的焦点 */
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		/* 设置窗口重心 */
		params.gravity = Gravity.TOP | Gravity.CENTER;
		
		params.width = layoutWidth;
		params.height = layoutHeight;

		// The widgets are looked up after the view is added, and the update calls then draw the
		// values already held in TheApplication.
		windowManager.addView(floatingView, params);

		btn_rcrq_fl = (TextView) floatingView
				.findViewById(R.id.btn_rcrq_fl);
		btn_rcrq_fx = (TextView) floatingView
				.findViewById(R.id.btn_rcrq_fx);
		tv_rcrq_wd = (TextView) floatingView
				.findViewById(R.id.tv_rcrq_wd);

		updateRcrqWD(TheApplication.ircrq_wd);
		updateRcrqFX(TheApplication.ircrq_fx);
		updateRcrqFL(TheApplication.ircrq_fl);
		
		Log.d("screen", " 00 init main_rcrq   ");
		v_rcrq = floatingView.findViewById(R.id.main_rcrq);
		if (v_rcrq != null) {
			v_rcrq.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Returning true for every action keeps the gesture on this view so ACTION_UP
					// arrives. The command goes out on release, not on press.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Log.d("touch", " 22  main_rcrq ACTION_DOWN   ");
						break;
					}

					case MotionEvent.ACTION_UP: {
						CarStatus.getInstance(app).getMcu()
								.sendInt(7, 0x0410, 0x01, 1);
						break;
					}
					}
					return true;
				}
			});
	}
		
		Log.d("show", " 00 *** handler.postDelayed GetstatusBarHeight");

	}

	/**
	 * 更新车辆内外循环
	 */
	public static void updateRcrqFX(int rcrq_fx_status) {

		// Stored even when out of range or when no box exists; only the redraw is skipped.
		TheApplication.ircrq_fx = rcrq_fx_status;
		if (btn_rcrq_fx != null && rcrq_fx_status >= 0
				&& rcrq_fx_status <= 0x05) {
			if (TheApplication.PLATFORM_ID.equals("6319")) {
				btn_rcrq_fx.setBackgroundResource(rcrq_7865_fx[rcrq_fx_status]);
			} else {
				btn_rcrq_fx.setBackgroundResource(rcrq_fx[rcrq_fx_status]);
			}
		}
	}

	/**
	 * Hides with GONE and checks each widget for null, so it can run before any box exists.
	 */
	public static void hideRcrq(boolean hide) {
		if (btn_rcrq_fl != null) {
			btn_rcrq_fl.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
		if (btn_rcrq_fx != null) {
			btn_rcrq_fx.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
		if (tv_rcrq_wd != null) {
			tv_rcrq_wd.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
		if(v_rcrq != null){
			v_rcrq.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
		
	}

	/**
	 * 更新车辆风量
	 */
	public static void updateRcrqFL(int ircrq_fl_view) {

		TheApplication.ircrq_fl = ircrq_fl_view;
		if (btn_rcrq_fl != null && ircrq_fl_view >= 0 && ircrq_fl_view <= 0x07) {
			if (TheApplication.PLATFORM_ID.equals("6319")) {
				btn_rcrq_fl.setBackgroundResource(rcrq_7865_fl[ircrq_fl_view]);
			} else {
				btn_rcrq_fl.setBackgroundResource(rcrq_fl[ircrq_fl_view]);
			}
		}
	}

	/**
	 * 更新车辆温度
	 */
	public static void updateRcrqWD(int ircrq_wd_view) {

		TheApplication.ircrq_wd = ircrq_wd_view;
		if (tv_rcrq_wd != null) {
			// -2 and -3 show as LO and HI. Other values count half degrees: 45 gives 22 and 5,
			// shown as 22.5℃, and 44 gives 22.0℃.
			if (ircrq_wd_view == -2) {
				tv_rcrq_wd.setText("LO");
			} else if (ircrq_wd_view == -3) {
				tv_rcrq_wd.setText("HI");
			} else {
				tv_rcrq_wd
						.setText(ircrq_wd_view / 2 + "." + ircrq_wd_view % 2
								* 5 + "℃");
			}
		}
	}

}
