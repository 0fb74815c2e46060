/*
 * A floating screen button that lives in its own overlay window: it is added to and removed from
 * the WindowManager, dragged by touch, clicked or long-pressed, and slid to the nearest screen
 * edge. Each touch passes through dispatchTouchEvent, which tracks raw coordinates and moves the
 * window through updatePosition, and then through onTouchEvent, which decides between click, long
 * click and drag using the touch slop and the gesture time. initLayoutParams or
 * initButtonLayoutParams has to run first, because addOnWindow, the touch path and
 * setMovex/setMovey read mLayoutParams without a null check. moveHandler runs the delayed work:
 * position notifications, edge snapping after adding, and the show animation on attach.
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
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.utils.LogCatUtils;
import com.syu.remote.Callback.OnRefreshLisenter;
import com.syu.utils.JTools;

public class JFloatView1 extends View {
	static final String TAG = "JFloatView";
	private static final int MOVE_BUTTON = 1001;
	private static final int UPDATE_BUTTON = 1002;
	private TheApplication app = null;
	private WindowManager.LayoutParams mLayoutParams;
	private WindowManager mWindowManager;
	/**
	 * The one animator that moves the window; touch, remove, a new show animation and autoPullOver
	 * all stop or replace it, so two animators never drive the position at once.
	 */
	private AnimatorSet pullOverAnimator= null;
	private onUpdatePositionLisenter mPositionLisenter = null;
	private onClickLisenter mClickLisenter = null;
	private onLongClickLisenter mLongClickLisenter = null;
	private onAttachedLisenter mAttachedLisenter = null;
	private onDetachedLisenter mDetachedLisenter = null;
	private onStatusChangeLisenter mStatusChangeLisenter = null;
	/**
	 * True between addView in addOnWindow and removeView in remove; it blocks a second add and
	 * gates layout updates in the setters.
	 */
	private boolean isLoaded = false;
	/**
	 * Set by onTouchEvent once the finger leaves the touch slop and cleared on up or cancel;
	 * dispatchTouchEvent only moves the window while it is true.
	 */
	private boolean isMoving = false;
	private boolean isAutoPullOver = false;
	/**
	 * Touch point inside the view at ACTION_DOWN, so the window origin is the raw touch point
	 * minus this offset.
	 */
	private int mDownx = 0;
	private int mDowny = 0;
	private int mTouchX = 0;
	private int mTouchY = 0;
	private int mLastX = 0;
	private int mLastY = 0;
	private int mTouchSlop = 0;
	/**
	 * Threshold for the movement test in dispatchTouchEvent; at 0 any nonzero difference moves the
	 * window.
	 */
	private final int ANTI_SHAKE_X = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean longEnable=true;
	
	private JFloatLayout mFloatLayout = null;
	private int default_X = 0;
	private int default_Y = 450;
	/**
	 * Vertical gap between the window's on-screen top and its params y, subtracted from raw Y so
	 * touch Y is in window coordinates; num counts consecutive mismatching readings.
	 */
	private int mOffset   = 0; 
	private int num = 0;
	private boolean airshow = false;
	

	// Tracks the vertical offset between screen and window coordinates; it only changes after being seen three times in a row
	private boolean isStatusBarChange() {
		int dix;
		boolean ret = false;
		int mXY[] = new int[2];
		mWindowManager.updateViewLayout(this, mLayoutParams);
		this.getLocationOnScreen(mXY);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) this.getLayoutParams();  
		// With lp.y 450 and the view drawn at screen y 490, dix is 40.
		dix = mXY[1] - lp.y;
		if(dix != mOffset){
			if(num < 2){
				num++;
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
	 * Returns 1 when the display metrics width equals the real display width, else 0;
	 * updatePosition uses it only when persist.lsec.leftNavi is set.
	 */
	private int getStatusBarX() {
		Display defaultDisplay = this.mWindowManager.getDefaultDisplay();
		Point realPoint = new Point();
		defaultDisplay.getRealSize(realPoint);
		DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		Log.d("gdy", " ** widthPixels = " + outMetrics.widthPixels + " realPoint.x = " + realPoint.x  + " screenWidth = " + screenWidth);
		return outMetrics.widthPixels == realPoint.x ? 1 : 0;
	}
	
	public JFloatView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public JFloatView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JFloatView1(Context context) {
		this(context, null);
	}


	public static boolean isAirExit() {
		return isAirExit;
	}

	
	/**
	 * Static, so the value is shared by every instance; setAirExit forces false when CUSTOMER_ID
	 * is 41.
	 */
	private static boolean isAirExit = false;
	
	
	public void setAirExit(boolean isAir) {
		if(TheApplication.CUSTOMER_ID == 41){
			isAirExit = false;
		}else {
			isAirExit = isAir;
		}
	}
	private boolean done ;
	// The packed value holds the height in the upper digits and the width in the lower four
	public void getWindowSize(){
		int wh = app.getWindowWH();
		// For wh 7201280 this gives height 720 and width 1280. It runs on every ACTION_DOWN, so
		// drag and snap bounds follow the application's current value.
		screenHeight = wh/10000;
		screenWidth = wh%10000;
		Log.d("gdyy", " getWindow screenHeight = " + this.screenHeight + "  screenWidth = " + this.screenWidth);
	}
	private void init(Context context) {
		app = (TheApplication) context.getApplicationContext();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		// Initial bounds from the default display, used until the first touch calls getWindowSize.
		screenHeight = display.getHeight();
		screenWidth  = display.getWidth();
		mTouchSlop = ViewConfiguration.getTouchSlop();
		mHandler = new Handler();
		
		mClickLisenter =  new onClickLisenter() {
			@Override
			public void onClick() {
				// Each click drops a pending broadcast and restarts the 500 ms delay, so a burst
				// of clicks closer together than that sends one broadcast.
				JFloatView1.this.removeCallbacks(fbclick);
				postDelayed(fbclick, 500L);
			}
		};
		
		mLongClickLisenter = new onLongClickLisenter() {
			@Override
			public void onLongClick() {
				Log.d("fb", " onLongClick send com.syu.canbus.fb.click ");
				// A service intent must name its package; the canbus app is com.syu.canbus.
				app.startService(new Intent("com.syu.canbus.fb.longclick").setPackage("com.syu.canbus"));
			}
		};
		
		// Update code 12 is ignored when PLATFORM_ID is "6523" or mCarbus is 1311124. ints[0] == 1
		// sets isBackCar and hides the button, remembering in isBackHasAdd whether it was shown;
		// ints[0] == 0 clears isBackCar and re-adds the button only if this listener hid it.
		// addOnWindow must come after isBackCar is cleared, since it refuses to add while that
		// flag is set.
		CarStatus.getInstance(this.app).getMcu().addRefreshLisenter(0, new OnRefreshLisenter() {
			
			@Override
			public void onRefresh(int updatecode, int[] ints, float[] arg2, String[] arg3) {
				Log.e("gdyyy", " 000 ints===" + java.util.Arrays.toString(ints) + " updatecode = " + updatecode + "  isBackHasAdd = " + isBackHasAdd + " PLATFORM_ID = " + TheApplication.PLATFORM_ID);
				if(!TheApplication.PLATFORM_ID.equals("6523") && CarStatus.mCarbus != 1311124){
					if(updatecode == 12 && JTools.check(ints, 0)){
						if(ints[0] == 1){
							TheApplication.isBackCar = true;
							if(isLoaded){
								isBackHasAdd = true;
								remove();
							}else {
								isBackHasAdd = false;
							}
							if(TheApplication.mLayout != null){
								TheApplication.mLayout.animRemove();
							}
						}
						if(ints[0] == 0){
							LogCatUtils.showString("show======JFloatview==");
							TheApplication.isBackCar = false;
							if(isBackHasAdd){
								addOnWindow();
								isBackHasAdd = false;
							}
						}
					}
				}
			}
		}, 12);
		
		// Logs every refresh for code 0; it changes no state.
		CarStatus.getInstance(this.app).getMcu().addRefreshLisenter(0, new OnRefreshLisenter() {
			
			@Override
			public void onRefresh(int updatecode, int[] ints, float[] arg2, String[] arg3) {
				Log.e("show", " U_APP_ID 000 ints===" + java.util.Arrays.toString(ints) + " updatecode = " + updatecode + "  isBackHasAdd = " + isBackHasAdd + " app.neverHide = " + app.neverHide);
			}
		}, 0);
		Log.d("gan", " 03 *** init changeColor  ");
	}

	@Override
	protected void onAttachedToWindow() {
		if (mAttachedLisenter != null) {
			mAttachedLisenter.onAttached();
		}
		// Clearing a pending message first keeps one show animation per attach; the handler reads
		// mLayoutParams.y and getHeight() when it runs, not now.
		moveHandler.removeMessages(SHOW_ANIM);
		moveHandler.sendEmptyMessageDelayed(SHOW_ANIM, 10L);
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
		// Any touch stops the animator so the drag starts from where the window actually is.
		if(pullOverAnimator != null){
			if(pullOverAnimator.isRunning()){
				pullOverAnimator.cancel();
			}
			pullOverAnimator = null;
		}
		// Masks off the pointer index, so a second finger's down or up compares as POINTER_DOWN or
		// POINTER_UP and falls through every branch.
		int action = 0xff & event.getAction();
		Log.d("gdyyy", " 00  dispatchTouchEvent  action = " + action +  " event.getAction() = " + event.getAction());
		if (action == MotionEvent.ACTION_DOWN) {
			isStatusBarChange();
			mDownx = (int) event.getX();
			mDowny = (int) event.getY();
			mLastX = (int) event.getRawX();
			mLastY = (int) (event.getRawY() - mOffset);
			Log.d("gan", " 00 *** changeColor");
		} else if (action == MotionEvent.ACTION_MOVE) {
			// onTouchEvent runs inside super.dispatchTouchEvent after this block, so the move that
			// first crosses the slop only sets isMoving; the window follows from the next move on.
			if(isMoving) {
				isStatusBarChange();
				mTouchX = (int) event.getRawX();
				mTouchY = (int) (event.getRawY() - mOffset);
				if (Math.max(Math.abs(mTouchX - mLastX - mLayoutParams.x),
						Math.abs(mTouchY - mLastY - mLayoutParams.y)) > ANTI_SHAKE_X) {
					updatePosition();
				}
				mLastX = mTouchX;
				mLastY = mTouchY;
			} 
		}else if(action == MotionEvent.ACTION_UP){
			// Reset on release so the next gesture starts without stale coordinates.
			mDownx = 0;
			mDowny = 0;
			mLastX = 0;
			mLastY = 0;
			mTouchX = 0;
			mTouchY = 0;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Log.d("gdyyy", " onTouchEvent action = " + action + "  event.getRawX() = " + event.getRawX() + "  event.getRawY() = " + event.getRawY()); 
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				getWindowSize();
				setPressed(true);
				// Cleared so a long press from the previous gesture does not suppress this one.
				done = false;
				removeCallbacks(longclick);
				postDelayed(longclick,1300);
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longclick);
				boolean doIt = isPressed();
				setPressed(false);
				if (doIt && !isMoving) {
					if(getEventTime(event) < 500L){
						performClick();
						if (mClickLisenter != null) {
							mClickLisenter.onClick();
						}
					}else if(!done){
							if(!done && !isMoving && getEventTime(event) < 1000L){
								try {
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
				// Cleared only after the click decision, which needs to know whether this gesture
				// was a drag.
				isMoving = false;
				if (isAutoPullOver) {
					autoPullOver();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Every move, even one inside the slop, cancels the pending long press.
				removeCallbacks(longclick);
				boolean isContinue = Math.abs((int)event.getX() - mDownx) <= mTouchSlop && Math.abs((int)event.getY() - mDowny) <= mTouchSlop;
				// Once set, isMoving stays true until up or cancel, even if the finger returns
				// inside the slop.
				if(!isMoving) {
					isMoving = !isContinue;
					mLastX = (int) event.getRawX();
					mLastY = (int) (event.getRawY() - mOffset);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				removeCallbacks(longclick);
				isMoving = false;
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Milliseconds since ACTION_DOWN of this gesture.
	 */
	private long getEventTime(MotionEvent e) {
		return Math.abs(e.getEventTime() - e.getDownTime());
	}
	
	/**
	 * The flags keep focus with other windows and let touches outside the button reach them.
	 */
	public void initButtonLayoutParams(int w, int h, int alpha) {
		initLayoutParams(w, h, 0 , default_X, default_Y, 2026,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
	public void initLayoutParams(int w, int h) {
		initLayoutParams(w, h, 0, default_X, default_Y, 2026, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	
	/**
	 * LEFT|TOP gravity makes x and y plain offsets from the top-left corner, matching the
	 * raw-coordinate math in updatePosition and autoPullOver. Each call builds a new params object
	 * that replaces the previous one.
	 */
	public void initLayoutParams(int w, int h, int alpha, int x, int y, int type, int flag) {
		Log.d("gan", " initLayoutParams x = " + x + " y = " + y   + " w = " + w + " h = " + h );
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type   = type;
		mLayoutParams.flags  = flag;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.width  = w;
		mLayoutParams.height = h;
		if(alpha > 0){
			mLayoutParams.alpha = 0;
		}
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.x = x;
		mLayoutParams.y = y;
	}

	public static interface onClickLisenter {
		public abstract void onClick();
	}

	public static interface onLongClickLisenter {
		public abstract void onLongClick();
	}

	public static interface onAttachedLisenter {
		public abstract void onAttached();
	}

	public static interface onDetachedLisenter {
		public abstract void onDetached();
	}

	/**
	 * Fired through MOVE_BUTTON, 50 ms after the last drag step.
	 */
	public static interface onUpdatePositionLisenter {
		public abstract void onUpdatePosition();
	}
	
	public static interface onStatusChangeLisenter {
		public abstract void onStatusChanged();
	}

	public void setOnClickLisenter(onClickLisenter lisenter) {
		mClickLisenter = lisenter;
	}

	public void setOnLongClickLisenter(onLongClickLisenter lisenter) {
		mLongClickLisenter = lisenter;
	}
	public void setOnStatusChangeLisenter(onStatusChangeLisenter lisenter) {
		mStatusChangeLisenter = lisenter;
	}

	public void setOnAttachedLisenter(onAttachedLisenter lisenter) {
		mAttachedLisenter = lisenter;
	}

	public void setOnDetachedLisenter(onDetachedLisenter lisenter) {
		mDetachedLisenter = lisenter;
	}

	public void setUpdatePositionLisenter(onUpdatePositionLisenter lisenter) {
		mPositionLisenter = lisenter;
	}

	/**
	 * When set, releasing the button runs autoPullOver.
	 */
	public void setAutoPullOver(boolean auto) {
		isAutoPullOver = auto;
	}
	
	public void addOnWindow() {
		Log.d("360", " 01 *** addOnWindow  Runnable is360Hide = " + TheApplication.is360Hide + " isLoaded = " + isLoaded);
		// Adds only when not already loaded, isBackCar is false and button_on is set;
		// onAttachedToWindow then queues the show animation at 10 ms, and the edge snap follows at
		// 50 ms.
		if (!isLoaded && !TheApplication.isBackCar && TheApplication.app.button_on) {
			Log.e("360", " 02============== addOnWindow");
			isLoaded = true;
			mWindowManager.addView(this, mLayoutParams);
			mWindowManager.updateViewLayout(this, mLayoutParams);
			moveHandler.removeMessages(PULLOVER_BUTTON);
			moveHandler.sendEmptyMessageDelayed(PULLOVER_BUTTON, 50L);
		}
	}
	/**
	 * True only while the update-code-12 listener holds the button hidden, so it restores only
	 * what it removed.
	 */
	private boolean isBackHasAdd = false;
	public void remove() {
		// The animator calls setMovex and setMovey, which update the layout without checking
		// isLoaded. It is therefore stopped, and a queued start dropped, before the view leaves
		// the window.
		moveHandler.removeMessages(SHOW_ANIM);
		if(pullOverAnimator != null){
			if(pullOverAnimator.isRunning()){
				pullOverAnimator.cancel();
			}
			pullOverAnimator = null;
		}
		
		// Calling remove when not loaded only clears the animator; isLoaded is cleared before
		// removeView, so it stays false even if removeView throws.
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
	
	private void updatePosition() {
		Log.d("gdy", " * updatePosition   getStatusBarX() = " + getStatusBarX() + "  x_move = " + TheApplication.x_move + "  mTouchX = " + mTouchY + " mDowny = " + mDowny);
		int move = 0;
		// x_move applies always, except that with leftNavi set it applies only when
		// getStatusBarX() returns 0.
		if(SystemProperties.getBoolean("persist.lsec.leftNavi", false)){
			if(getStatusBarX() == 0){
				move = TheApplication.x_move;
			}
		}else {
			move = TheApplication.x_move;
		}
		// Screen 1280 wide, view 100 wide, mTouchX 1250, mDownx 30: x is 1220, clamped to 1180;
		// with move 60 it becomes 1120. The shift comes after the right clamp, so the right limit
		// is screenWidth minus width minus move.
		mLayoutParams.x = mTouchX - mDownx;
		if(screenWidth - getWidth() < mLayoutParams.x){
			mLayoutParams.x = (screenWidth - getWidth());
		}
		mLayoutParams.x -= move;
		if(mLayoutParams.x < 0)
			 mLayoutParams.x = 0;
		mLayoutParams.y = mTouchY - mDowny;
		if(screenHeight - getHeight() < mLayoutParams.y){
			mLayoutParams.y = (screenHeight - getHeight());
		}else if(mLayoutParams.y < 0){
			 mLayoutParams.y = 0;
		}
		Log.d("gdy", " * * * updatePosition   mLayoutParams.x = " + mLayoutParams.x + "  mLayoutParams.y = " + mLayoutParams.y );
		mWindowManager.updateViewLayout(this, mLayoutParams);
		// Restarting the message on every step makes the position listener fire once, 50 ms after
		// dragging pauses.
		moveHandler.removeMessages(MOVE_BUTTON);
		moveHandler.sendEmptyMessageDelayed(MOVE_BUTTON, 50L);
	}

	/**
	 * A scale or mscale of 0 or less leaves that setting alone; scale 1.5 sets the size to one and
	 * a half times BUTTON_DEFAULT_SIZE, truncated. The configuration is saved on every call,
	 * loaded or not.
	 */
	public void updateScreenButton(float scale, float mscale) {
		if(scale > 0) {
			app.BtnSize = (int) (TheApplication.BUTTON_DEFAULT_SIZE * scale);
			mLayoutParams.width = app.BtnSize;
			mLayoutParams.height = app.BtnSize;
		}
		if(mscale > 0) {
			app.BtnAlpha = (int) (TheApplication.MAX_ALPHA * mscale);
			mLayoutParams.alpha = 0;
		}
		if(isLoaded) {
			mWindowManager.updateViewLayout(this, mLayoutParams);
		}
		postInvalidate();
		app.saveConfiguration();
	}
	
	
	/**
	 * setMovex/getMovex and setMovey/getMovey back the "movex" and "movey" properties that
	 * ObjectAnimator finds by name through reflection; renaming them stops the show and snap
	 * animations.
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
	 * ObjectAnimator.ofFloat(..., "alpha") resolves to View.setAlpha(float), not this int
	 * overload, so the show animation fades the view while this method sets the window alpha.
	 */
	public void setAlpha(int alpha){
		if(mLayoutParams != null){
			mLayoutParams.alpha = alpha;
			if(isLoaded){
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}
		}
	}
	
	public void setSize(int w, int h) {
		if(mLayoutParams != null){
			mLayoutParams.width = w;
			mLayoutParams.height = h;
			if(isLoaded){
				mWindowManager.updateViewLayout(this, mLayoutParams);
			}
		}
	}
	
	public void setJFloatLayout(JFloatLayout layout){
		mFloatLayout = layout;
	}
	
	private Runnable fbclick = new Runnable() {
		public void run() {	
			// Sent by the default click listener after its 500 ms delay.
			app.sendBroadcast(new Intent("com.syu.canbus.fb.click"));
		}
	}; 
	 
	private Runnable longclick = new Runnable() {
		public void run() { 
			try {
				performLongClick();
				if (mLongClickLisenter != null) {
					mLongClickLisenter.onLongClick();
				}
				// Set only when the long click ran without throwing, so the following ACTION_UP
				// does not fire a second long click.
				done = true;
			} catch (Exception e) {

				e.printStackTrace();
			}   
			 
		} 
	}; 
	
	private static final int PULLOVER_BUTTON = 1004;
	private static final int SHOW_ANIM = 1005;
	private static final int ADJUST_BUTTON = 1003;
	
	private Handler mHandler = null;

	/**
	 * Created at field initialisation without a Looper, so it binds to the thread that constructs
	 * the view.
	 */
	private Handler moveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MOVE_BUTTON:
				if (mPositionLisenter != null) {
					mPositionLisenter.onUpdatePosition();
				}
				break;
			case PULLOVER_BUTTON:
				autoPullOver();
				break;
			case SHOW_ANIM:
				if(pullOverAnimator != null){
					if(pullOverAnimator.isRunning()){
						pullOverAnimator.cancel();
					}
					pullOverAnimator = null;
				}
				// With y 450 and height 100 the window slides from 550 up to 450 while the view
				// fades from 0.3 to 1.0 over 300 ms.
				int startY = mLayoutParams.y;
				pullOverAnimator = new AnimatorSet();
				pullOverAnimator.playTogether(
						ObjectAnimator.ofInt(JFloatView1.this, "movey", startY + getHeight(), startY),
						ObjectAnimator.ofFloat(JFloatView1.this, "alpha", 0.3f, 1.0f)
				);
				pullOverAnimator.setDuration(300);
				pullOverAnimator.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	// Slides the button to the nearest screen edge
	public void autoPullOver() {
		// A running animation (the show animation on attach) is finished first, so the edge is
		// found from the settled position and no second animator drives the window.
		if(pullOverAnimator != null){
			pullOverAnimator.end();
		}
		// Uses the current view size and the cached screen size, so a size change between
		// getWindowSize calls is not seen.
		int swidth = getWidth();
		int sheight = getHeight();
		int left = mLayoutParams.x;
		int top = mLayoutParams.y;
		if(left < 0) left = 0;
		Log.d("gdyy", "autoPullOver screenWidth = " + screenWidth + "  swidth = " + swidth + "  left = " + left + "  top = " + top);
		int toX = left, toY = top;
		int centerX = left + swidth / 2;
		int centerY = top + sheight / 2;
		// Each branch picks the quadrant of the button's centre and moves to whichever of its two
		// nearest edges is closer, keeping the other coordinate; on a tie the side edge wins.
		// Screen 1280x720, button 100x100 at 200,500: centre 250,550 is bottom-left, the bottom
		// edge at 170 beats the left edge at 250, so the target is 200,620.
		if (centerX < screenWidth / 2 && centerY < screenHeight / 2) {
			toX = centerX > centerY ? left : 0;
			toY = centerX > centerY ? 0 : top;
		} else if (centerX >= screenWidth / 2 && centerY < screenHeight / 2) {
			toX = screenWidth - centerX > centerY ? left
					: screenWidth - swidth;
			toY = screenWidth - centerX > centerY ? 0 : top;
		} else if (centerX < screenWidth / 2 && centerY >= screenHeight / 2) {
			toX = centerX > screenHeight - centerY ? left : 0;
			toY = centerX > screenHeight - centerY ? screenHeight - sheight
					: top;
		} else if (centerX >= screenWidth / 2 && centerY >= screenHeight / 2) {
			toX = screenWidth - centerX > screenHeight - centerY ? left
					: screenWidth - swidth;
			toY = screenWidth - centerX > screenHeight - centerY ? screenHeight
					- sheight
					: top;
		}
		Log.d("gdyy", "toX = " +  toX + "  toY = " + toY);
		// When not loaded the target is worked out but nothing moves.
		if(isLoaded) {
			pullOverAnimator = new AnimatorSet();
			pullOverAnimator.playTogether(
					ObjectAnimator.ofInt(this,"movex",toX),
					ObjectAnimator.ofInt(this,"movey",toY)
			);
			pullOverAnimator.setDuration(300);
			pullOverAnimator.start();
		}
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}

	
	
}
