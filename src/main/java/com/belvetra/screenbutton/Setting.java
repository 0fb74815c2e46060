/*
 * Provides the settings screen for the floating screen button. Each option row's click flips the
 * matching checkbox, and one shared change listener copies the checkbox state into flags on the
 * application object and saves them. Checking options can also start or show the button, broadcast
 * show/hide for the speed window, or write a system property. The size and alpha rows open a
 * centered popup holding an adjust bar. The static `setting` field holds the live activity between
 * onCreate and onDestroy, so other code can reach it, for example through `updata`.
 */
package com.belvetra.screenbutton;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvetra.car.CarStatus;
import com.belvetra.view.AbjustBar;
import com.belvetra.view.JFloatView;

public class Setting extends Activity {
	private final static String TAG = "Setting";
	private TheApplication app = null;
	private CheckBox btnstate = null;
	private CheckBox autostate = null;
	private CheckBox hide = null;
	private CheckBox airBox = null;
	private CheckBox speedBox = null;//速度显示开关
	private View rlSpeed = null;//控制是否显示速度开关
	private LinearLayout btnsize = null;
	private LinearLayout btnalpha = null;
	private LinearLayout state = null;
	private View showBtn = null;
	private View openBtn = null;
	private View hideBtn = null;
	private View airdeBtn = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no settings screen exists.
	 */
	public static Setting setting;
	/**
	 * One listener serves all five checkboxes and compares `buttonView` to pick a branch. Every
	 * call, including ones caused by programmatic setChecked, ends by saving the configuration.
	 */
	private OnCheckedChangeListener mChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (buttonView == btnstate) {
				if (buttonView.isChecked()) {
					app.button_on = true;
					// While reversing (`isBackCar`), or when no button object exists yet, the
					// button service is started instead of attaching the window directly.
					if (TheApplication.mScreenButton != null  && !TheApplication.isBackCar) {
						TheApplication.mScreenButton.addOnWindow();
					} else {
						Intent mIntent = new Intent();
						mIntent.setClass(getBaseContext(), ButtonService.class);
						mIntent.setAction(ButtonService.ACTION_START);
						startService(mIntent);
					}
				} else {
					app.button_on = false;
					if (TheApplication.mScreenButton != null)
						TheApplication.mScreenButton.remove();
				}
			}

			if (buttonView == autostate) {
				if (buttonView.isChecked())
					app.Autostartup = true;
				else
					app.Autostartup = false;
			}

			if (buttonView == hide) {
				if (buttonView.isChecked())
					app.neverHide = true;
				else
					app.neverHide = false;
			}

			if(buttonView==speedBox){//开关车速显示
				if (buttonView.isChecked()){
					app.speedShow = true;
					// The property keeps the choice across restarts, and onCreate reads it back to
					// rebuild `speedShow`.
					SystemProperties.set("persist.carfloat.show", "1");
					Log.d("send"," ** 显示悬浮窗** ");
					Intent intent = new Intent("FLOAT_WINDOW_CONTROL");
					intent.putExtra("action", "show");
					LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
				}else {
					app.speedShow = false;
					SystemProperties.set("persist.carfloat.show", "0");
					Log.d("send"," ** 隐藏悬浮窗 ** ");
					Intent intent = new Intent("FLOAT_WINDOW_CONTROL");
					intent.putExtra("action", "hide");
					LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
				}
			}

			if (buttonView == airBox)
			{
				// For the two listed customer ids, the air box changes no flag or button state
				// here; only the save at the end runs.
				if (TheApplication.CUSTOMER_ID != 53  && TheApplication.CUSTOMER_ID != 41)
				{
					if (buttonView.isChecked()) {
						Log.d("gandy","  11 11  app.airShow=true CUSTOMER_ID = " + TheApplication.CUSTOMER_ID);
						app.airShow = true;
					} else {
						app.airShow = false;
					}

					if (TheApplication.mScreenButton != null)
						TheApplication.mScreenButton.updata(app.airShow);
					// If air controls exist and are to be shown, the button is forced on and its
					// on/off row is hidden, so it cannot be turned off while the air option
					// depends on it.
					if (JFloatView.isAirExit()&& CarStatus.getInstance(app).ismHasAir() && app.airShow)
					{
						if (app.button_on == false)
						{
							app.button_on = true;
							// Calling setChecked re-enters this listener through the `btnstate`
							// branch. There `button_on` is already true, so the button is attached
							// or the service started again, and the configuration is saved twice.
							btnstate.setChecked(app.button_on);

							if (TheApplication.mScreenButton != null  && !TheApplication.isBackCar) {
								TheApplication.mScreenButton.addOnWindow();
							} else {
								Intent mIntent = new Intent();
								mIntent.setClass(app, ButtonService.class);
								mIntent.setAction(ButtonService.ACTION_START);
								app.startService(mIntent);
							}
						}

						showBtn.setVisibility(View.GONE);
					} else {
						showBtn.setVisibility(View.VISIBLE);
						btnstate.setChecked(app.button_on);
					}
				}
			}

			app.saveConfiguration();
		}

	};

	/**
	 * Each row click sets its checkbox to the inverse of the stored flag rather than of the box
	 * itself. The resulting change callback then updates the flag.
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnsize)
				showAbjustWindow(0);
			else if (v == btnalpha)
				showAbjustWindow(1);
			else if (v == showBtn){
				btnstate.setChecked(!app.button_on);
			} else if (v == openBtn){
				autostate.setChecked(!app.Autostartup);
			} else if (v == hideBtn) {

				hide.setChecked(!app.neverHide);
			} else if (v == airdeBtn) {
				airBox.setChecked(!app.airShow);
			}else if (v == rlSpeed) {
				speedBox.setChecked(!app.speedShow);

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Listeners are attached before the initial setChecked calls below. A box whose saved
		// state is checked therefore fires the change listener during creation, with its side
		// effects.
		if (app == null)
			app = (TheApplication) getApplication();

		setContentView(R.layout.setup);
		setting = this;
		density = getResources().getDisplayMetrics().density;

		showBtn = findViewById(R.id.show_set);
		openBtn = findViewById(R.id.open_set);
		hideBtn = findViewById(R.id.nerver_hide);
		airdeBtn = findViewById(R.id.air_hide);
		btnstate = (CheckBox) findViewById(R.id.btnstats);
		autostate = (CheckBox) findViewById(R.id.autostats);
		hide = (CheckBox) findViewById(R.id.nothide);
		airBox = (CheckBox) findViewById(R.id.air_show_hide);
		btnstate.setOnCheckedChangeListener(mChangeListener);
		autostate.setOnCheckedChangeListener(mChangeListener);
		hide.setOnCheckedChangeListener(mChangeListener);
		airBox.setOnCheckedChangeListener(mChangeListener);

		// The default of 255 covers an unset property. Then `speedShow` is false, and since 255 >
		// 1 the speed row is hidden. Only values 0 or 1 show the row.
		app.iSpeedShow = SystemProperties.getInt("persist.carfloat.show", 255);
		app.speedShow = (app.iSpeedShow==1);

		speedBox =(CheckBox) findViewById(R.id.box_speed);
		speedBox.setOnCheckedChangeListener(mChangeListener);
		rlSpeed = findViewById(R.id.rl_speed_show);

		Log.d("speed"," 00 app.iSpeedShow = "+app.iSpeedShow);

		if (rlSpeed!=null){
			Log.d("speed"," 22 app.iSpeedShow = "+app.iSpeedShow);
			rlSpeed.setVisibility((app.iSpeedShow > 1) ? View.GONE: View.VISIBLE);
		}

		btnstate.setChecked(app.button_on);
		autostate.setChecked(app.Autostartup);
		hide.setChecked(app.neverHide);
		airBox.setChecked(app.airShow);
		speedBox.setChecked(app.speedShow);

		btnsize = (LinearLayout) findViewById(R.id.btnsize);
		btnsize.setOnClickListener(mListener);
		btnalpha = (LinearLayout) findViewById(R.id.btnalpha);
		btnalpha.setOnClickListener(mListener);
		showBtn.setOnClickListener(mListener);
		openBtn.setOnClickListener(mListener);
		hideBtn.setOnClickListener(mListener);
		airdeBtn.setOnClickListener(mListener);
		// This call has no null check, although the null check above allows `rlSpeed` to be
		// missing from the layout.
		rlSpeed.setOnClickListener(mListener);

		//部分客户机型不显示隐藏选项
		Log.d("gandy"," setting  TheApplication.CUSTOMER_ID = "+TheApplication.CUSTOMER_ID);

		// The never-hide row is hidden for the listed customer id or when either flag is set. The
		// air row below follows the same pattern.
		if (TheApplication.CUSTOMER_ID == 63 || TheApplication.is_SP || TheApplication.is_HideBtn)
			hideBtn.setVisibility(View.GONE);

		if (TheApplication.CUSTOMER_ID == 53 || TheApplication.is_HideAir){
			airdeBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the system brightness setting and returns 0 if the read throws.
	 */
	public int getScreenBrightness(){
		ContentResolver contentResolver=getContentResolver();
		int nowBrightnessValue=0;
		try {
			nowBrightnessValue= Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button state may have changed elsewhere while paused, so the box is re-synced. The
		// on/off row visibility is recomputed with the same test the air listener uses.
		btnstate.setChecked(app.button_on);
		 if (JFloatView.isAirExit()&& CarStatus.getInstance(app).ismHasAir() && app.airShow)
	        	{
	        		showBtn.setVisibility(View.GONE);
	        	} else {
	        	showBtn.setVisibility(View.VISIBLE);
	        	}

	}


	/**
	 * Lets outside code change the air box. The null check covers calls made before onCreate has
	 * found the view. The change fires the listener as if the user had clicked.
	 */
	public void updata(boolean isCheck) {
				if (airBox != null)
					airBox.setChecked(isCheck);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		setting = null;

	}
	/**
	 * Stays 0 until onCreate sets it, so popup sizes depend on onCreate having run.
	 */
	private float density = 0.0F;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private PopupWindow mPopupWindow = null;

	/**
	 * Mode 0 adjusts size and 1 adjusts alpha. Any other value leaves the title unset.
	 */
	public void showAbjustWindow(int mode) {

		// Dismisses any popup still showing, so only one adjust popup is open at a time.
		if (mPopupWindow != null && mPopupWindow.isShowing())
			mPopupWindow.dismiss();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ContentView = inflater.inflate(R.layout.abjust, null, false);

		AbjustBar bar = (AbjustBar) ContentView.findViewById(R.id.abar);
		// The mode passed to the bar decides whether it edits size or alpha.
		bar.setObjform(mode);
		bar.setApp(app);

		TextView tv = (TextView) ContentView.findViewById(R.id.abjust_title);
		tv.setTextSize(15);
		if (mode == 0)
			tv.setText(R.string.str_size);
		else if (mode == 1)
			tv.setText(R.string.str_alpha);

		// The size is 420x120 dp converted to pixels. For example, density 1.5 gives 630x180 px.
		mPopupWindow = new PopupWindow(ContentView,
				(int) (420 * density), (int) (120 * density));

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View parent = mLayoutInflater.inflate(R.layout.setup, null);

		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchable(true);
		// The popup is centered, shifted 10 px upward, relative to the window of the given parent
		// view.
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, -10);
		mPopupWindow.update();
		bar.postInvalidate();// 主要加上此句话刷新出来了

		ContentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key release closes the popup and consumes the event. All other
				// keys return false and pass on.
				boolean flag = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_UP)
						&& mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					flag = true;
				}

				return flag;
			}

		});

	}

}
