/*
 * Runs a draggable floating button: a View that adds itself to the WindowManager as an overlay
 * window and drags with the finger. Each touch reaches dispatchTouchEvent first, which tracks raw
 * coordinates and moves the window. It then reaches onTouchEvent, which decides between tap, long
 * press and drag. Position lives in mLayoutParams, which every move, snap and animation writes to
 * before calling updateViewLayout. Vehicle status callbacks from CarStatus hide and restore the
 * window, and static TheApplication flags choose the background and whether the button may show.
 * initLayoutParams must run before addOnWindow or any positioning call.
 */
package com.belvetra.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.belvetra.car.CarStatus;
import com.belvetra.screenbutton.ButtonService;
import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.utils.LogCatUtils;
import com.syu.utils.JTools;

public class JFloatView extends View {
	static final String TAG = "JFloatView";
	/**
	 * what codes for moveHandler; PULLOVER_BUTTON and MOVE_BUTTON are posted delayed and removed
	 * first, so a burst of requests collapses into one run.
	 */
	private static final int MOVE_BUTTON = 1001;
	private static final int UPDATE_BUTTON = 1002;
	private static final int ADJUST_BUTTON = 1003;
	private static final int PULLOVER_BUTTON = 1004;
	private static final int SHOW_ANIM = 1005;
	private TheApplication app = null;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private AnimatorSet pullOverAnimator = null;
	private onUpdatePositionLisenter mPositionLisenter = null;
	private onClickLisenter mClickLisenter = null;
	private onLongClickLisenter mLongClickLisenter = null;
	private onAttachedLisenter mAttachedLisenter = null;
	private onDetachedLisenter mDetachedLisenter = null;
	private onStatusChangeLisenter mStatusChangeLisenter = null;
	/**
	 * True while the view is added to the WindowManager; updateViewLayout and removeView calls are
	 * gated on it.
	 */
	private boolean isLoaded = false;
	private boolean isMoving = false;
	private boolean isAutoPullOver = false;
	private int mDownx = 0;
	private int mDowny = 0;
	private int mTouchX = 0;
	private int mTouchY = 0;
	private int mLastX = 0;
	private int mLastY = 0;
	private int mTouchSlop = 0;
	private final int ANTI_SHAKE_X = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean longEnable = true;
	private JFloatLayout mFloatLayout = null;
	private int default_X = 400;
	private int default_Y = 0;
	/**
	 * Gap between the view's on-screen y and its layout y. It is subtracted from raw touch y so
	 * that finger coordinates and mLayoutParams.y share one origin.
	 */
	private int mOffset = 0;
	/**
	 * Counts consecutive isStatusBarChange calls that saw a different gap before mOffset accepts
	 * it.
	 */
	private int num= 0;
	private Handler mHandler = null;
	/**
	 * Static, so every JFloatView instance shares the air mode flag.
	 */
	private static boolean isAirExit = false;
	/**
	 * Three seconds after the last touch or show, switches TheApplication.mScreenButton to the
	 * button_u background, unless air mode or pilot car keeps its own icon.
	 */
	private Runnable changeColor = new Runnable() {
		
		@Override
		public void run() {
			Log.d("gan"," 01 *** changeColor  Runnable isAirExit ="+isAirExit+" airshow = "+airshow +" app.airShow = "+app.airShow);
			if ((isAirExit && app.airShow) || TheApplication.isPilotcar) {
			}else {
				if (TheApplication.mScreenButton != null) {
					TheApplication.mScreenButton.setBackgroundResource(R.drawable.button_u);
				}
			}
		}
	};
	
	/**
	 * Re-measures the gap between screen y and layout y, so mOffset is updated and a single odd
	 * reading is ignored. A new gap is adopted only on the third differing call in a row: num goes
	 * 0 to 1 to 2, and the third call resets num, stores the gap and returns true. Any matching
	 * reading resets num to 0.
	 */
	private boolean isStatusBarChange(){
		boolean ret = false;
		int[] mXY = new int[2];  
		// Pushes the current params first so getLocationOnScreen reflects them.
		mWindowManager.updateViewLayout(this, mLayoutParams);
		this.getLocationOnScreen(mXY);
		WindowManager.LayoutParams lp  = (WindowManager.LayoutParams)this.getLayoutParams();
		int dix = mXY[1] - lp.y;
		if (dix != mOffset) {
			if (num<2) {
				++num;
			}else {
				num = 0;
				mOffset = dix;
				ret = true;
			}
			
		}else {
			num = 0;
		}
		return ret;
	}
	
	
	/**
	 * Returns 1 when the app area width equals the real display width, and 0 when something such
	 * as a side bar narrows it.
	 */
	private int getStatusBarX(){
		int ret = 0;
	    Display defaultDisplay = this.mWindowManager.getDefaultDisplay();
	    Point realPoint = new Point();
	    defaultDisplay.getRealSize(realPoint);
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    defaultDisplay.getMetrics(outMetrics);
	    Log.d("gdy"," ** widthPixels = "+outMetrics.widthPixels+" realPoint.x = "+realPoint.x+" screenWidth = "+screenWidth);
		ret = (outMetrics.widthPixels == realPoint.x)?1:0;
		return ret;
	}

	/**
	 * Fires after the 1300 ms hold scheduled on ACTION_DOWN. Setting done stops ACTION_UP from
	 * raising a second long click.
	 */
	private Runnable longclick = new Runnable() {
		
		@Override
		public void run() {
			try {
				performLongClick();
				if (mLongClickLisenter != null) {
					mLongClickLisenter.onLongClick();
				}
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view.
	 */
	private Handler moveHandler = new Handler(){
	 public void handleMessage(android.os.Message msg){
		 switch (msg.what) {
		case PULLOVER_BUTTON:
			autoPullOver();
			break;
		case MOVE_BUTTON:
			if (mPositionLisenter != null) {
				mPositionLisenter.onUpdatePosition();
			}
			break;
		// Slides the window up by its own height into place while fading from 0.3 to 1 over 300
		// ms. ObjectAnimator drives setMovey, and the float "alpha" property resolves to
		// View.setAlpha(float), not this class's int overload.
		case SHOW_ANIM:
			if (pullOverAnimator != null) {
				if (pullOverAnimator.isRunning()) {
					pullOverAnimator.cancel();
				}
				pullOverAnimator = null;
			}
			
			int startY = mLayoutParams.y;
			pullOverAnimator = new AnimatorSet();
			pullOverAnimator.playTogether(
					ObjectAnimator.ofInt(JFloatView.this,
							"movey",
							startY + getHeight(), startY ),
					ObjectAnimator.ofFloat(JFloatView.this,
							"alpha", 0.3f,1f));
			pullOverAnimator.setDuration(300);
			pullOverAnimator.start();
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	 }
	};
	
	public JFloatView(Context context) {
		this(context,null);
	}
	
	public JFloatView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public JFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public static boolean isAirExit() {
		return isAirExit;
	}

	/**
	 * When CUSTOMER_ID is 41, air mode is forced off whatever is passed.
	 */
	public void setAirExit(boolean isAirExit) {
		if (TheApplication.CUSTOMER_ID == 41) {
			JFloatView.isAirExit = false;
		}else{
			JFloatView.isAirExit = isAirExit;
		}
	}
	
	private boolean isBackHasAdd = false;
	private boolean airshow = false;
	/**
	 * Chooses the background from three cases. Air mode needs the static flag, the argument and
	 * app.airShow. Otherwise pilot car wins, and if neither applies the default icon is used. In
	 * air mode on manufacturer 18 the icon follows the locale country; elsewhere the button is
	 * also switched on once. The existing window is reused when it exists and the car is not
	 * reversing; otherwise ButtonService is started.
	 */
	public void updata(boolean airshow) {
		String country = getResources().getConfiguration().locale.getCountry();
		LogCatUtils.showString("======country==="+country);
		int id = SystemProperties.getInt("ro.build.fytmanufacturer", 0);
		LogCatUtils.showString("====id===="+id);
		Log.d("kyd", "JFloatView   khid = "+ id);
		Log.d("gann"," jfloatview  CUSTOMER_ID = "+TheApplication.CUSTOMER_ID+"  ** app.airShow = "+app.airShow +" isAirExit = "+isAirExit+" isPilotcar = "+TheApplication.isPilotcar);
		if (isAirExit && airshow &&app.airShow) {
			if ( 18 == id ) {
				if (country.contains("CN")) {
					setBackgroundResource(R.drawable.air_bk_j);
				}else if(country.contains("TW")||country.contains("HK")){
					setBackgroundResource(R.drawable.air_bk_f);
				}else {
					setBackgroundResource(R.drawable.air_bk_e);
				}
			}else {
				setBackgroundResource(R.drawable.airfloatview_bk_icon);
				if (!app.button_on && app.airShow ) {
					app.button_on = true;
					if (TheApplication.mScreenButton != null &&!TheApplication.isBackCar) {
						TheApplication.mScreenButton.addOnWindow();
					}else{
						Intent mIntent = new Intent();
						mIntent.setClass(app, ButtonService.class);
						mIntent.setAction(ButtonService.ACTION_START);
						app.startService(mIntent);
					}
				}
			}
		}else if (TheApplication.isPilotcar) {
			setBackgroundResource(R.drawable.ic_pilotcar);
		}else {
			setBackgroundResource(R.drawable.floatview_bk_icon);
		}
	}
	
	/**
	 * Decodes the packed value: height is the quotient by 10000 and width the remainder. For
	 * example, 7201280 gives height 720 and width 1280.
	 */
	public void getWindowSize() {
		int wh  = app.getWindowWH();
		screenHeight = wh/10000;
		screenWidth = wh%10000;
		Log.d("gdyy"," getWindow screenHeight = "+screenHeight+"  screenWidth = "+screenWidth);
	}
	
	private void init(Context context){
		app = (TheApplication) context.getApplicationContext();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mHandler = new Handler();
		
		// Default tap action, which setOnClickLisenter replaces. In air mode it broadcasts an
		// intent; otherwise it opens the attached JFloatLayout if that is not already shown.
		mClickLisenter = new onClickLisenter() {
			
			@Override
			public void onClick() {
				if ((isAirExit && app.airShow)) {
					app.sendBroadcast(new Intent("com.syu.canbus.enter.air"));
				}else {
					if (mFloatLayout != null && !mFloatLayout.isLoad()) {
						mFloatLayout.addOnWindow();
					}
					
				}
			}
		};
		
		CarStatus.getInstance(app).getMcu().addRefreshLisenter(0, new com.syu.remote.Callback.OnRefreshLisenter() {
			
			@Override
			public void onRefresh(int updatecode, int[] ints, float[] floats, String[] strings) {
				Log.e("gdyyy"," 000 ints==="+java.util.Arrays.toString(ints)+" updatecode = "+updatecode+"  isBackHasAdd = "+isBackHasAdd+" PLATFORM_ID = "+TheApplication.PLATFORM_ID);

				// For update code 12 (skipped on platform 6523), ints[0] == 1 sets isBackCar,
				// removes the window if shown and records that fact in isBackHasAdd. A later 0
				// clears isBackCar and re-adds the window only if this listener removed it.
				if (!TheApplication.PLATFORM_ID.equals("6523") && updatecode == 12 && JTools.check(ints, 0)) {
				    	if (ints[0] == 1) {
					    	TheApplication.isBackCar= true;
					    	if ( isLoaded ) {
					    		isBackHasAdd= true;
					    		remove();
							} else {
								isBackHasAdd= false;
							}
			
					    	if (TheApplication.mLayout!=null) {
					    		TheApplication.mLayout.animRemove();
							}
				    	}
				    	
						if(ints[0]==0){
							LogCatUtils.showString("show======JFloatview==");
							TheApplication.isBackCar= false;
							if(isBackHasAdd){
						        addOnWindow();
						        isBackHasAdd= false;
							}
						}
					}
			}
		}, 12);
		
		CarStatus.getInstance(app).getMcu().addRefreshLisenter(0, new com.syu.remote.Callback.OnRefreshLisenter() {
			
			@Override
			public void onRefresh(int updatecode, int[] ints, float[] floats, String[] strings) {
				Log.e("show"," U_APP_ID 000 ints==="+java.util.Arrays.toString(ints)+" updatecode = "+updatecode+"  isBackHasAdd = "+isBackHasAdd+" app.neverHide = "+app.neverHide);
			}
		}, 0);
		Log.d("gan"," 03 *** init changeColor  ");
		// Starts the three-second recolour timer at construction as well, so the button changes
		// colour even if it is never touched.
		if ((isAirExit && app.airShow) || TheApplication.isPilotcar) {
		}else {
			removeCallbacks(changeColor);
			postDelayed(changeColor, 3*1000);
		}
	}
	

	@Override
	protected void onAttachedToWindow() {
		if (mAttachedLisenter != null) {
			mAttachedLisenter.onAttached();
		}
		// The 10 ms delay lets the window get laid out so getHeight is known when SHOW_ANIM
		// starts.
		moveHandler.removeMessages(SHOW_ANIM);
		moveHandler.sendEmptyMessageDelayed(SHOW_ANIM, 10);
		super.onAttachedToWindow();
	}
	

	@Override
	protected void onDetachedFromWindow() {
		if (mDetachedLisenter != null) {
			mDetachedLisenter.onDetached();
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A finger always takes over from an animation, so the animator cannot fight the drag.
		if (pullOverAnimator != null) {
			if (pullOverAnimator.isRunning()) {
				pullOverAnimator.cancel();
			}
			pullOverAnimator = null;
		}
		int action = (event.getAction() &  MotionEvent.ACTION_MASK);
	    Log.d("gdyyy"," 00  dispatchTouchEvent  action = "+action+" event.getAction() = "+event.getAction());
		switch (action) {
		// getX/getY hold the touch point inside the view, which updatePosition subtracts so the
		// view keeps its grip point under the finger. The raw position minus mOffset is the drag
		// baseline.
		case MotionEvent.ACTION_DOWN:
	    	     isStatusBarChange();
			     mDownx =(int) event.getX();
			     mDowny = (int) event.getY();
			     mLastX = (int) event.getRawX();
			     mLastY = (int) (event.getRawY()-mOffset);
			     if ((isAirExit && app.airShow) || TheApplication.isPilotcar) {
					}else {
						setBackgroundResource(R.drawable.floatview_bk_icon);
					}
				Log.d("gan"," 00 *** changeColor");
			break;

		case MotionEvent.ACTION_MOVE:
			     // Moves only after onTouchEvent has seen the slop exceeded. dispatchTouchEvent
			     // runs before onTouchEvent, so the move that sets isMoving does not itself drag.
			     if (isMoving) {
			    	 isStatusBarChange();
			    	 mTouchX = (int) event.getRawX();
			    	 mTouchY = (int) (event.getRawY()-mOffset);
					// updatePosition runs unless this difference is zero on both axes.
					if (Math.max(Math.abs(mTouchX - mLastX- mLayoutParams.x),
							Math.abs(mTouchY - mLastY- mLayoutParams.y)) > 0) {
						updatePosition();
					}
					mLastX = mTouchX;
					mLastY = mTouchY;
				}
			break;
		case MotionEvent.ACTION_UP:
			    mDownx = 0;
			    mDowny = 0;
			    mLastX = 0;
			    mLastY = 0;
			    mTouchX = 0;
			    mTouchY = 0;
			    // Lifting the finger restarts the three-second recolour timer.
			    if ((isAirExit && app.airShow) || TheApplication.isPilotcar) {
				}else {
					 removeCallbacks(changeColor);
					 postDelayed(changeColor, 3*1000);
				}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Set when the delayed long click has already fired in this gesture.
	 */
	private boolean done = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The raw action is compared, so events carrying a pointer index fall through to the end
		// and are still consumed.
		int action = event.getAction();
		Log.d("gdyyy"," onTouchEvent action = "+action+"  event.getRawX() = "+event.getRawX()+"  event.getRawY() = "+event.getRawY());
		boolean isContinue = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			getWindowSize();
			setPressed(true);
			done = false;
			// Replacing any pending long click ensures only one is scheduled per press.
			removeCallbacks(longclick);
			postDelayed(longclick, 1300);
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move, even inside the slop, cancels the pending long click.
			removeCallbacks(longclick);
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (Math.abs(x - mDownx) > mTouchSlop|| Math.abs(y - mDowny) > mTouchSlop) {
				isContinue = true;
			}
			// Once set, isMoving stays set until UP or CANCEL. Until then the baseline follows the
			// finger so the first drag step does not jump.
			if (!isMoving) {
				isMoving =  isContinue;
				mLastX = (int) event.getRawX();
				mLastY = (int) (event.getRawY()-mOffset);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			removeCallbacks(longclick);
			isMoving = false;
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longclick);
			boolean doIt = isPressed();
			setPressed(false);
			// Press length picks the action. Under 500 ms is a tap. From 500 to just under 1000 ms
			// is a long click if the runnable has not fired. A 1200 ms hold after a tiny move that
			// cancelled the runnable triggers nothing.
			if (doIt && !isMoving) {
				if (getEventTime(event) < 500) {
					performClick();
					if (mClickLisenter != null) {
						mClickLisenter.onClick();
					}
				} else {
					if (!done) {
						if (!isMoving) {
							if (getEventTime(event) < 1000) {
								try{
									performLongClick();
									if (mLongClickLisenter != null) {
										mLongClickLisenter.onLongClick();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			isMoving = false;
			// After a drag or a tap, the button snaps to the nearest screen edge when auto
			// pull-over is on.
			if (isAutoPullOver) {
				autoPullOver();
			}
			break;
		}
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}
	/**
	 * Time from the first down to this event in milliseconds; abs keeps it non-negative.
	 */
	private long getEventTime(MotionEvent e) {
		return Math.abs(e.getEventTime() - e.getDownTime());
	}
	
	/**
	 * Both short forms place the window at (400, 0) with type 2026 and flags that neither take
	 * focus nor block touches outside the window.
	 */
	public void initButtonLayoutParams(int w,int h,int alpha){
		initLayoutParams(w, h, 0, default_X, default_Y, 2026,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
	
	public void initLayoutParams(int w,int h){
		initLayoutParams(w, h, 0, default_X, default_Y, 2026,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
	
	public void initLayoutParams(int w,int h,int alpha,int x,int y,int type,int flag){
		Log.d("gan"," initLayoutParams x = "+x+" y = "+y+" w = "+w+" h = "+h);
		// A fresh params object is built each call, so earlier x, y and alpha are dropped. Gravity
		// LEFT|TOP makes x and y offsets from the top-left corner, which the clamps in
		// updatePosition and autoPullOver assume.
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type=type;
		mLayoutParams.flags = flag;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.width  =w;
		mLayoutParams.height = h;
		if (alpha> 0) {
			mLayoutParams.alpha=0f;
		}
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.x = x;
		mLayoutParams.y = y;
	}
	
	public void setOnClickLisenter(onClickLisenter lisenter){
		mClickLisenter = lisenter;
	}
	
	public void setOnLongClickLisenter(onLongClickLisenter lisenter){
		mLongClickLisenter = lisenter;
	}
	
	public void setOnStatusChangeLisenter(onStatusChangeLisenter lisenter){
		mStatusChangeLisenter = lisenter;
	}
	
	public void setOnAttachedLisenter(onAttachedLisenter lisenter){
		mAttachedLisenter = lisenter;
	}
	
	public void setOnDetachedLisenter(onDetachedLisenter lisenter){
		mDetachedLisenter = lisenter;
	}
	
	public void setUpdatePositionLisenter(onUpdatePositionLisenter lisenter){
		mPositionLisenter = lisenter;
	}
	
	public void setAutoPullOver(boolean auto){
		isAutoPullOver = auto;
	}
	
	/**
	 * Always restarts the recolour timer. The window is added only when it is not already shown,
	 * the car is not reversing and app.button_on is true.
	 */
	public void addOnWindow(){
		Log.d("360"," 01 *** addOnWindow  Runnable is360Hide = "+TheApplication.is360Hide+" isLoaded = "+isLoaded);
		if ((isAirExit && app.airShow) || TheApplication.isPilotcar) {
		}else {
			removeCallbacks(changeColor);
			postDelayed(changeColor, 3*1000);
		}
		if (!isLoaded) {
			if (TheApplication.isBackCar || !TheApplication.app.button_on) {
				return;
			}
			Log.e("360"," 02============== addOnWindow");
			isLoaded = true;
			try {
				mWindowManager.addView(this,mLayoutParams);
				mWindowManager.updateViewLayout(this, mLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Snaps to an edge 50 ms after adding, once the view has a size.
			moveHandler.removeMessages(PULLOVER_BUTTON);
			moveHandler.sendEmptyMessageDelayed(PULLOVER_BUTTON, 50);
		}
	}
	
	/**
	 * Cancels the show and snap animations before removal so neither calls updateViewLayout on a
	 * detached view.
	 */
	public void remove(){
		moveHandler.removeMessages(SHOW_ANIM);
		if (pullOverAnimator != null) {
			if (pullOverAnimator.isRunning()) {
				pullOverAnimator.cancel();
			}
			pullOverAnimator = null;
		}
		if (isLoaded) {
			isLoaded = false;
			LogCatUtils.showString("============== remove");
			try {
				mWindowManager.removeView(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns the finger position into window coordinates clamped to the screen. The x shift from
	 * TheApplication.x_move always applies, except with persist.lsec.leftNavi set, where it
	 * applies only when getStatusBarX reports 0. Example: width 1280, view 100, mTouchX 1300,
	 * mDownx 30 gives 1270, capped to 1180; a shift of 60 then gives 1120, floored at 0.
	 */
	private void updatePosition(){
			int move = 0;
			Log.d("gdy"," * updatePosition   getStatusBarX() = "+getStatusBarX()+"  x_move = "+TheApplication.x_move+"  mTouchX = "+mTouchY+" mDowny = "+mDowny);
			if (SystemProperties.getBoolean("persist.lsec.leftNavi", false)) {
				if (getStatusBarX() == 0) {
					move = TheApplication.x_move;
				}
			}else {
				move = TheApplication.x_move;
			}

			mLayoutParams.x = mTouchX - mDownx;
			if (screenWidth - getWidth() < mLayoutParams.x) {
				mLayoutParams.x = screenWidth - getWidth();
			}
			mLayoutParams.x = mLayoutParams.x-move;
			if (mLayoutParams.x < 0) {
				mLayoutParams.x = 0;
			}
			
			mLayoutParams.y = mTouchY - mDowny;
			if (screenHeight - getHeight()< mLayoutParams.y) {
				mLayoutParams.y = screenHeight - getHeight();
			}else if(mLayoutParams.y < 0){
				mLayoutParams.y = 0;
			}
			Log.d("gdy"," * * * updatePosition   mLayoutParams.x = "+mLayoutParams.x+"  mLayoutParams.y = "+mLayoutParams.y);
			mWindowManager.updateViewLayout(this,mLayoutParams);
			// The position listener fires once, 50 ms after the last move step.
			moveHandler.removeMessages(MOVE_BUTTON);
			moveHandler.sendEmptyMessageDelayed(MOVE_BUTTON, 50);
		}
	
	/**
	 * A value of zero or less leaves that setting unchanged. Size is BUTTON_DEFAULT_SIZE times
	 * scale, so 0.5 halves it. Alpha is MAX_ALPHA times mscale, divided by 255 for the window. The
	 * configuration is saved on every call.
	 */
	public void updateScreenButton(float scale,float mscale){
		if (scale > 0) {
			app.BtnSize = (int) (TheApplication.BUTTON_DEFAULT_SIZE * scale);
			mLayoutParams.width  = app.BtnSize;
			mLayoutParams.height = app.BtnSize;
		}
		if (mscale > 0) {
			app.BtnAlpha = (int) (TheApplication.MAX_ALPHA * mscale);
			mLayoutParams.alpha = app.BtnAlpha / 255f;
		}
		if (isLoaded) {
			mWindowManager.updateViewLayout(this, mLayoutParams);
		}
        postInvalidate();
		app.saveConfiguration();
	}
	
	/**
	 * Setters for the "movex" and "movey" animation properties; each step calls updateViewLayout
	 * directly. autoPullOver animates only when isLoaded, and SHOW_ANIM runs only after attach.
	 */
	public void setMovex(int x){
		mLayoutParams.x = x;
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}
	
	public int getMovex(){
		return mLayoutParams.x;
	}
	
	public void setMovey(int y){
		mLayoutParams.y = y;
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}
	
	public int getMovey(){
		return mLayoutParams.y;
	}
	
	/**
	 * Sets the window alpha rather than the view alpha, and pushes it only while shown.
	 */
	public void setAlpha(int alpha){
		if (mLayoutParams != null) {
			mLayoutParams.alpha = alpha;
			if (isLoaded) {
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}
		}
	}
	
	public void setSize(int w,int h){
		if (mLayoutParams != null) {
			mLayoutParams.width = w;
			mLayoutParams.height = h;
			if (isLoaded) {
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}
		}
	}
	
	public void setJFloatLayout(JFloatLayout layout){
		mFloatLayout = layout;
	}
	
	public boolean isLoaded(){
		return isLoaded;
	}
	
    /**
     * Snaps the button to the nearest edge. Its centre picks a screen quadrant, then the closer of
     * that quadrant's side edge and top or bottom edge wins; a tie goes to the side edge. Example:
     * screen 1280x720 with a 100x100 view at (50, 300) has centre (100, 350), top-left quadrant.
     * Since 100 < 350 the target is (0, 300).
     */
    public void autoPullOver() {
    	// A running animation (the show animation on attach) is finished first, so the edge is
    	// found from the settled position and no second animator drives the window.
    	if (pullOverAnimator != null) {
    		pullOverAnimator.end();
    	}
    	int swidth  = getWidth();
        int sheight = getHeight();
    	int left = mLayoutParams.x;
    	int top  = mLayoutParams.y;
    	if (left<0) {
			left = 0;
		}
    	
        Log.d("gdyy","autoPullOver screenWidth = "+screenWidth+"  swidth = "+swidth+"  left = "+left+"  top = "+top);

        int toX = left;
        int toY = top;
        int centerX = left + swidth/2;
        int centerY = top + sheight/2;
        // top - left
        if (centerX < screenWidth/2 && centerY < screenHeight/2) {
            if (centerX > centerY) {
                toX = left;
            }else {
               toX = 0;
            }
            if (centerX > centerY) {
                toY = 0;
            }else {
               toY = top;
            }
            // top - right
        } else if (centerX >= screenWidth/2 && centerY < screenHeight/2) {
            if (screenWidth -centerX > centerY) {
                toX = left;
            }else {
                toX = screenWidth -swidth;
            }
            if (screenWidth -centerX > centerY) {
                toY = 0;
            }else {
               toY = top;
            }
            // bottom - left
        } else if (centerX < screenWidth/2 && centerY >= screenHeight/2) {
            if (centerX >screenHeight-centerY) {
                toX = left;
            }else {
               toX = 0;
            }
            if (centerX >screenHeight-centerY) {
                toY = screenHeight-sheight;
            }else {
              toY = top;
            }
            // bottom - right
        } else if (centerX >= screenWidth/2 && centerY >= screenHeight/2) {
            if (screenWidth -centerX > screenHeight-centerY) {
                toX = left;
            }else {
              toX = screenWidth -swidth;
            }
            if (screenWidth -centerX > screenHeight-centerY) {
                toY = screenHeight-sheight;
            }else {
                toY = top;
            }
        }
        Log.d("gdyy","toX = "+toX +"  toY = "+toY);

        // Single-value ObjectAnimators start from getMovex/getMovey, so the slide starts from the
        // current position.
        if (isLoaded) {
        	pullOverAnimator = new AnimatorSet();
        	pullOverAnimator.playTogether(
        			ObjectAnimator.ofInt(
                            this,
                            "movex",
                            toX),
                    ObjectAnimator.ofInt(
                            this,
		                    "movey",
                            toY));
	        pullOverAnimator.setDuration(300);
            pullOverAnimator.start();
		}
    }
    
    /**
     * Called after performClick on a tap shorter than 500 ms.
     */
    public interface onClickLisenter{
    	void onClick();
    }
    
    /**
     * Called from the 1300 ms runnable or on a release between 500 and 1000 ms.
     */
    public interface onLongClickLisenter{
    	void onLongClick();
    }
    
    /**
     * Called once the drag pauses for 50 ms.
     */
    public interface onUpdatePositionLisenter{
    	void onUpdatePosition();
    }
    
    public interface onAttachedLisenter{
    	void onAttached();
    }
    
    public interface onDetachedLisenter{
    	void onDetached();
    }
    
    public interface onStatusChangeLisenter{
    	void onStatusChanged();
    }
    
}
