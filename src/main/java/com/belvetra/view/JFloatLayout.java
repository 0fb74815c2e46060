/*
 * Shows a full-screen overlay window that holds one swappable panel at a time: a main button grid,
 * a settings panel, a shortcut grid or an all-apps picker. addOnWindow adds the window and, after
 * a short delay, inflates the main panel into mContent. Each button then sets outMode and starts
 * the current panel's exit animation. When that animation ends, mOutAnimLisenter either builds the
 * next panel through gotoTarget and gotoView or removes the window. Key, blank-screen and
 * brightness actions are queued on mHandler with a 50 ms delay, and vehicle commands go to the MCU
 * through CarStatus. Static pilotcar and TCROSS buttons are repainted from arrays held by
 * TheApplication.
 */
package com.belvetra.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetra.car.CarStatus;
import com.belvetra.lsec.SplitScreen;
import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.screenbutton.db.BTNDataBase;
import com.belvetra.utils.BlackView;
import com.belvetra.utils.BroadcastRegister;
import com.belvetra.utils.LogCatUtils;
import com.belvetra.utils.ShortcutInfo;
import com.syu.remote.RemoteTools;

import java.util.List;

/**
 * The frame is its own click listener, so a tap that lands on it outside the panel runs
 * animRemove. The global-layout callback is registered in initContent but its body is empty.
 */
public class JFloatLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
	private static final String TAG = "JFloatLayout";

	private TheApplication app = null;
	private WindowManager mWindowManager = null;
	/**
	 * Built once in initLayoutParams and reused by both addOnWindow overloads and by
	 * setBrightness, which changes its screenBrightness.
	 */
	private WindowManager.LayoutParams mParams = null;
	/**
	 * Layout given to every panel except the apps panel, which gotoView always places at
	 * float_layout size, centered.
	 */
	private FrameLayout.LayoutParams contentParams = null;

	/**
	 * Holds at most one panel. gotoView, animRemove, closeCurrentContent and the REFRESH_ICON
	 * handler all read or replace the child at index 0.
	 */
	public FrameLayout mContent = null;
	private AnimRelativeLayout mSetting = null;
	private AnimRelativeLayout mCommon = null;
	private AnimRelativeLayout mMain = null;
	private AnimRelativeLayout mApps = null;

	private TextView screenLight = null;
	private TextView btn_vol = null;
    private TextView blackSc = null;
	private TextView screenshot = null;

	/**
	 * Set while the in-process ScreenShot path runs, so onDetachedFromWindow skips
	 * mDetachedLisenter. The ScreenShot's own onDetached callback then fires the listener once and
	 * clears the flag.
	 */
	private boolean enableScreenshot = false;

	/**
	 * Mute value read each time the settings panel attaches; 1 selects the ring_off icon and any
	 * other value selects ring_on.
	 */
	private int vol = -1;
	private ShortcutInfo sInfo = null;
	/**
	 * Rows from btnDataBase, reloaded on every REFRESH_ICON message and applied by
	 * setShortcutIcons.
	 */
	private List<ShortcutInfo> shortcutInfos = null;

	private AllApps apps_view = null;
	/**
	 * Passed to the apps panel as its select mode. It is true only after a tap on an empty
	 * shortcut slot, and in that case mShortcut names the slot that setInfo writes to.
	 */
	private boolean appSelect = false;
	
	private OnAttachLisenter mAttachLisenter = null;
	private OnDetachedLisenter mDetachedLisenter = null;
	
	/**
	 * Values for outMode and prevMode that tell onOutAnimEnd what to do once the shown panel's
	 * exit animation finishes. NORM_ACTION means nothing is pending.
	 */
	public static final int NORM_ACTION = 0;
	public static final int BACK_ACTION = 101;
	public static final int APP_ACTION = 102;
	public static final int CUSTOM_ACTION = 103;
	public static final int SET_ACTION = 104;
	public static final int CLOSE_ACTION = 105;
	public static final int PREV_ACTION = 106;

	/**
	 * Message codes handled by mHandler. REFRESH_ICON, declared further down, shares the same
	 * switch.
	 */
	public static final int ACTION_HOME = 1;
	public static final int ACTION_BACK = 2;
	public static final int ACTION_MENU = 3;
	public static final int ACTION_BLACK = 4;
	public static final int ACTION_BRIGHTNESS = 5;

	/**
	 * Pending transition, set just before a panel's exit animation starts and reset to NORM_ACTION
	 * after onOutAnimEnd has acted on it.
	 */
	private int outMode = NORM_ACTION;
	/**
	 * Last target reached through gotoTarget with a mode other than APP_ACTION or PREV_ACTION.
	 * PREV_ACTION returns to this target.
	 */
	private int prevMode = BACK_ACTION;

	/**
	 * Set before the window is added and cleared in remove. Both addOnWindow overloads and
	 * animRemove check it, so the view is never added twice through them.
	 */
	private boolean isLoad = false;

	// custom view //
	ShortcutView shortcut_1 = null;
	/**
	 * The eight slot views of the shortcut panel. shortcut_5 acts as the back button, so the
	 * database index skips it: shortcut_1 to shortcut_4 use 1 to 4, and shortcut_6 to shortcut_9
	 * use 5 to 8.
	 */
	ShortcutView shortcut_2 = null;
	ShortcutView shortcut_3 = null;
	ShortcutView shortcut_4 = null;
	ShortcutView shortcut_6 = null;
	ShortcutView shortcut_7 = null;
	ShortcutView shortcut_8 = null;
	ShortcutView shortcut_9 = null;
	
    /**
     * Slot that setInfo writes to. It is set by a tap on an empty slot or by a long press on a
     * filled one.
     */
    private ShortcutView mShortcut;
    
    /**
     * Created only when the application reports split-screen mode, so the receiver and run check
     * it for null.
     */
    private SplitScreen screen;
    
	/**
	 * Runs the delayed button actions on the thread that built the view. Callers remove any
	 * pending message with the same code before sending, so several taps within 50 ms collapse
	 * into one action.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_HOME:
				new SendKey(KeyEvent.KEYCODE_HOME).start();
				break;
			case ACTION_BACK:
				new SendKey(KeyEvent.KEYCODE_BACK).start();
				break;
			case ACTION_BLACK:
				// The window is removed first, so isLoad is already false when blankSreen calls
				// animRemove, and that call then does nothing.
				remove();
				blankSreen(true);
				break;
			case ACTION_BRIGHTNESS:
				changeBrightness();
				break;
			case REFRESH_ICON:
				// The database is created here if the application has not built it yet.
				if (app.btnDataBase == null) {
					app.btnDataBase = new BTNDataBase(app);
				}
				shortcutInfos = app.btnDataBase.query();
				// Icons are applied only while the shortcut panel is the single shown child.
				// setShortcutIcons writes into the shortcut_N fields that initCommon filled, so
				// another panel must not receive them.
				if (1 == mContent.getChildCount()) {
					if (mContent.getChildAt(0) == mCommon) {
						setShortcutIcons();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Handles the split-screen action registered in init. The action is matched with contains, so
	 * any action string that includes it also triggers startApps.
	 */
	BroadcastReceiver mSystemBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogCatUtils.showString("action = " + action);
			Log.d("gdy13", " FloatBtn Receive action = " + action);
			if (action != null) {
				if (action.contains("com.syu.user.split.screen")) {
					if(null != screen){
						LogCatUtils.showString("   startApps " );
						screen.startApps();
					}
				}
			}
		}

	};

	/**
	 * Performs the same split-screen start as the receiver, in a form that can be posted to a
	 * handler.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			LogCatUtils.showString(" run ");
			if(null != screen){
				screen.startApps();
			}
		}
	};

	/**
	 * Set only on the pilotcar path of initContent, to that panel size, and shared statically.
	 */
	public static int layoutWidth = 0;
	public static int layoutHeight = 0;
	public static boolean isPilotcar0 = false;

	/**
	 * The listener is called from onAttachedToWindow, before the superclass handles the attach.
	 */
	public void setOnAttacbLisenter(OnAttachLisenter lisenter) {
		this.mAttachLisenter = lisenter;
	}

	/**
	 * The listener is called when the window detaches. During the in-process screenshot path it is
	 * called from the ScreenShot callback instead.
	 */
	public void setOnDetachedLisenter(OnDetachedLisenter lisenter) {
		this.mDetachedLisenter = lisenter;
	}

	/**
	 * The other constructors chain here, so init runs exactly once per instance.
	 */
	public JFloatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public JFloatLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JFloatLayout(Context context) {
		this(context, null);
	}

	/**
	 * Order matters: app and mWindowManager must be set before initContent reads resources through
	 * app and before the window parameters are used. The split-screen receiver is registered on
	 * the application object rather than on this view.
	 */
	public void init(Context context) {
		this_context = context;
		app = (TheApplication) context.getApplicationContext();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Log.d("pilotcar", " 11 init isPilotcar = " + TheApplication.isPilotcar);
		initContent(context);
		initLayoutParams();
		setOnClickListener(this);
		if(TheApplication.app.ismSplitscreen()){
		    screen = new SplitScreen(getContext());
		}
		// 监听分屏广播，收到后启动应用
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.syu.user.split.screen");
		BroadcastRegister.registerExported(TheApplication.app, mSystemBroadcastReceiver, filter);
	}

	/**
	 * Builds mContent and fixes two layouts: lp places mContent inside this full-screen frame, and
	 * contentParams places each panel inside mContent. On pilotcar, mContent sits at the bottom
	 * right and its panels at its bottom left. Otherwise both are centered at float_layout size.
	 */
	private void initContent(Context context) {
		Log.d("pilotcar", " 00 initContent isPilotcar = " + TheApplication.isPilotcar);
		FrameLayout.LayoutParams lp;
		mContent = new FrameLayout(context);
		Resources res = app.getResources();
		if (TheApplication.isPilotcar) {
			isPilotcar_p = true;
			int width = (int) res.getDimension(R.dimen.float_pilotcar_width);
			int height = (int) res.getDimension(R.dimen.float_pilotcar_height);
			layoutWidth = width;
			layoutHeight = height;
			Log.d("gdy13", " 00 FloatBtn Receive layoutWidth = " + layoutWidth);
			lp = new FrameLayout.LayoutParams(width, height);
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			contentParams = new FrameLayout.LayoutParams(width, height);
			contentParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			addView(mContent, lp);
		} else {
			lp = new FrameLayout.LayoutParams((int) res.getDimension(R.dimen.float_layout_width),
					(int) res.getDimension(R.dimen.float_layout_height));
			lp.gravity = Gravity.CENTER;
			int width = (int) res.getDimension(R.dimen.float_layout_width);
			int height = (int) res.getDimension(R.dimen.float_layout_height);
			int dp1000 = (int) res.getDimension(R.dimen.dp_1000);
			Log.d("gdy13", " 11 FloatBtn Receive width = " + width + " height = " + height + " dp1000 = " + dp1000);
			contentParams = new FrameLayout.LayoutParams(width, height);
			contentParams.gravity = Gravity.CENTER;
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			addView(mContent, lp);

		}

	}

	/**
	 * Set true when initContent takes the pilotcar path; nothing shown clears it.
	 */
	boolean isPilotcar_p = false;

	@Override
	public void onGlobalLayout() {
	}

	/**
	 * Inflates a fresh settings panel each time it opens. One listener serves all its buttons and
	 * tells them apart by comparing the clicked view with the fields assigned here. Those fields
	 * are overwritten on every call, so only the newest panel's buttons match.
	 */
	private AnimRelativeLayout initSetting(LayoutInflater inflater) {
		LogCatUtils.showString("inflater====");
		// Captured once and shared by the click listener and the attach callback for the life of
		// this panel.
		final RemoteTools mcu = CarStatus.getInstance(app).getMcu();
		View v = inflater.inflate(R.layout.fyt_touch_setting, null);
		Log.d("gdy13", " 00 TheApplication.PLATFORM_ID = " + TheApplication.PLATFORM_ID);

		btn_vol = (TextView) v.findViewById(R.id.vol_setup);
		screenLight = (TextView) v.findViewById(R.id.screen_light);
		blackSc = (TextView) v.findViewById(R.id.btn_light);
		screenshot = (TextView) v.findViewById(R.id.screen_shot);
		final ImageView back = (ImageView) v.findViewById(R.id.set_back);
		OnClickListener mListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == btn_vol) {
					// Closes the overlay with animation, then sends a fixed MCU command. The icon
					// is refreshed from the mute value the next time the panel attaches.
					animRemove();
					mcu.sendInt(4, 0, -6);
				} else if (v == screenLight) {
					// Brightness goes through mHandler, so repeated taps within 50 ms produce a
					// single changeBrightness call.
					mHandler.removeMessages(ACTION_BRIGHTNESS);
					mHandler.sendEmptyMessageDelayed(ACTION_BRIGHTNESS, 50);

				} else if (v == back) {
					// BACK_ACTION makes onOutAnimEnd rebuild the main panel once this panel's exit
					// animation ends.
					outMode = BACK_ACTION;
					((AnimRelativeLayout) mContent.getChildAt(0)).startOutAnim();
				} else if (blackSc!=null && v == blackSc) {
					mHandler.removeMessages(ACTION_BLACK);
					mHandler.sendEmptyMessageDelayed(ACTION_BLACK, 50);
				} else if (v == screenshot) {
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    Log.d("shot", " 22 TheApplication.PLATFORM_ID = " + TheApplication.PLATFORM_ID + " currentApiVersion = " + currentApiVersion);
					// There are three screenshot routes. On the first list of platform IDs, and on
					// the second list or API level 33 (TIRAMISU) and above, the overlay closes,
					// the ScreenButton window is re-added and a screenshot broadcast is sent. On
					// everything else an in-process ScreenShot overlay is shown.
					if (TheApplication.PLATFORM_ID.equals("6315") || TheApplication.PLATFORM_ID.equals("6316")
							|| TheApplication.PLATFORM_ID.equals("823")) {
						
						animRemove();
						TheApplication.mScreenButton.addOnWindow();
						app.sendBroadcast(new Intent("com.syu.screenshot"));
						
						Log.d("shot", " 33 sendBroadcast com.syu.screenshot ");
					} else {
					    if(TheApplication.PLATFORM_ID.equals("6319") || TheApplication.PLATFORM_ID.equals("890A") || currentApiVersion >= Build.VERSION_CODES.TIRAMISU){
					        animRemove();
					        TheApplication.mScreenButton.addOnWindow();
					        app.sendBroadcast(new Intent("com.syu.screenshot"));
					        
					        Log.d("shot", " 33 sendBroadcast com.syu.screenshot ");
					    }else{
    						Log.d("shot", " 44 sendBroadcast com.syu.screenshot ");
    						// The flag is set before animRemove, so the detach that follows does
    						// not fire mDetachedLisenter early.
    						enableScreenshot = true;
    						animRemove();
    						ScreenShot shot = new ScreenShot(app);
    						shot.setActionLisenter(new ScreenShot.ActionLisenter() {
    							@Override
    							public void onDetached() {
    								if (enableScreenshot) {
    									if (mDetachedLisenter != null) {
    										mDetachedLisenter.onDetached();
    									}
    								}
    								enableScreenshot = false;
    							}
    
    							@Override
    							public void onAttached() {
    
    							}
    						});
    						shot.show();
					    }
					}
				}
			}

		};
		// Buttons missing from the layout are skipped. set_back is used without a null check, so
		// the layout must contain it.
		if (btn_vol != null) {
			btn_vol.setOnClickListener(mListener);
		}
		if (screenLight != null) {
			screenLight.setOnClickListener(mListener);
		}
		if (screenshot != null) {
			screenshot.setOnClickListener(mListener);
		}
        if (blackSc != null) {
            blackSc.setOnClickListener(mListener);
        }
		back.setOnClickListener(mListener);
		((AnimRelativeLayout) v).setOnAttache(new AnimRelativeLayout.OnAttacheLisenter() {
			@Override
			public void onAttache() {
				if (mcu != null) {
					int i;
					vol = CarStatus.getInstance(app).getMute_value();
					if (vol == 1) {
						i = R.drawable.ring_off;
					} else {
						i = R.drawable.ring_on;
					}
					Drawable drawable = app.getResources().getDrawable(i);
					btn_vol.setBackground(drawable);
				}
			}
		});
		return (AnimRelativeLayout) v;
	}


	/**
	 * Inflates a fresh shortcut panel, gives all eight slots the shared tap and long-press
	 * listeners, and makes shortcut_5 return to the main panel. The findViewById results are used
	 * without null checks, so the layout must contain all nine ids.
	 */
	private AnimRelativeLayout initCommon(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.fyt_touch_custom, null);
		shortcut_1 = (ShortcutView) v.findViewById(R.id.shortcut_1);
		shortcut_2 = (ShortcutView) v.findViewById(R.id.shortcut_2);
		shortcut_3 = (ShortcutView) v.findViewById(R.id.shortcut_3);
		shortcut_4 = (ShortcutView) v.findViewById(R.id.shortcut_4);
		shortcut_6 = (ShortcutView) v.findViewById(R.id.shortcut_6);
		shortcut_7 = (ShortcutView) v.findViewById(R.id.shortcut_7);
		shortcut_8 = (ShortcutView) v.findViewById(R.id.shortcut_8);
		shortcut_9 = (ShortcutView) v.findViewById(R.id.shortcut_9);

		shortcut_1.setOnClickListener(shrtcutsListener);
		shortcut_2.setOnClickListener(shrtcutsListener);
		shortcut_3.setOnClickListener(shrtcutsListener);
		shortcut_4.setOnClickListener(shrtcutsListener);
		shortcut_6.setOnClickListener(shrtcutsListener);
		shortcut_7.setOnClickListener(shrtcutsListener);
		shortcut_8.setOnClickListener(shrtcutsListener);
		shortcut_9.setOnClickListener(shrtcutsListener);
		v.findViewById(R.id.shortcut_5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeCurrentContent(BACK_ACTION);
			}
		});

		shortcut_1.setOnLongClickListener(shortLongClickListener);
		shortcut_2.setOnLongClickListener(shortLongClickListener);
		shortcut_3.setOnLongClickListener(shortLongClickListener);
		shortcut_4.setOnLongClickListener(shortLongClickListener);
		shortcut_6.setOnLongClickListener(shortLongClickListener);
		shortcut_7.setOnLongClickListener(shortLongClickListener);
		shortcut_8.setOnLongClickListener(shortLongClickListener);
		shortcut_9.setOnLongClickListener(shortLongClickListener);

		((AnimRelativeLayout) v).setOnAttache(new AnimRelativeLayout.OnAttacheLisenter() {

			@Override
			public void onAttache() {
				// Icons load 20 ms after the panel attaches, through REFRESH_ICON. That handler
				// queries the database and fills the slots only if this panel is still the one
				// shown.
				mHandler.removeMessages(REFRESH_ICON);
				mHandler.sendEmptyMessageDelayed(REFRESH_ICON, 20);

			}
		});

		return (AnimRelativeLayout) v;
	}

	/**
	 * These are static so that updatePilotcar and updateTCROSS can run without an instance. They
	 * keep pointing at the views of the most recently inflated main panel.
	 */
	private static TextView btn_tcross0 = null;
	private static TextView btn_tcross1 = null;
	private static TextView btn_tcross2 = null;
	private static TextView btn_tcross3 = null;
	private static TextView btn_pilotcar0 = null;
	private static TextView btn_pilotcar1 = null;
	private static TextView btn_pilotcar2 = null;
	private static TextView btn_pilotcar3 = null;
	private static TextView btn_pilotcar4 = null;
	private static TextView btn_pilotcar5 = null;
	private static TextView btn_pilotcar6 = null;
	private static TextView btn_pilotcar7 = null;
	private static TextView btn_pilotcar8 = null;
	private static TextView btn_pilotcar9 = null;
	private static TextView btn_pilotcar10 = null;
	private static TextView btn_pilotcar11 = null;
	private static TextView btn_pilotcar12 = null;
	private static TextView btn_pilotcar13 = null;
	private static TextView btn_pilotcar14 = null;
	private static TextView btn_pilotcar15 = null;
	private static TextView btn_pilotcar16 = null;
	private static TextView btn_pilotcar17 = null;
	private static TextView btn_pilotcar18 = null;
	private static TextView btn_pilotcar19 = null;
	private static TextView btn_pilotcar20 = null;
	private static TextView btn_pilotcar20_1 = null;
	private static TextView btn_pilotcar20_2 = null;
	private static TextView btn_pilotcar20_3 = null;
	private static TextView btn_pilotcar21 = null;
	private static TextView btn_pilotcar22 = null;
	
	/**
	 * Digit images for 0 through 9, indexed by the digit value. showSpeed only indexes the array
	 * with values from 0 to 9.
	 */
	static int[] icNumId = {
		R.drawable.ic_pilotcar20_0,
		R.drawable.ic_pilotcar20_1,
		R.drawable.ic_pilotcar20_2,
		R.drawable.ic_pilotcar20_3,
		R.drawable.ic_pilotcar20_4,
		R.drawable.ic_pilotcar20_5,
        R.drawable.ic_pilotcar20_6,
		R.drawable.ic_pilotcar20_7,
		R.drawable.ic_pilotcar20_8,
		R.drawable.ic_pilotcar20_9,
	};
	
	/**
	 * Handler code for reloading the shortcut icons. It is kept apart from the action codes 1 to 5
	 * in the same switch.
	 */
	private static final int REFRESH_ICON = 1201;
	/**
	 * Picks one main layout, with later checks overriding earlier ones. Pilotcar beats TCROSS,
	 * TCROSS beats the 6521 platform layout, that beats camera, camera beats air, and otherwise
	 * the default is used. For example, a device with both camera and air and no other flag gets
	 * fyt_touch_main_camera.
	 */
	private AnimRelativeLayout initMain(LayoutInflater inflater) {
		int res = R.layout.fyt_touch_main;
		LogCatUtils.showString("infater");
		if (TheApplication.PLATFORM_ID.equals("6521")) {
			res = R.layout.fyt_touch_main6521;
		} else {
			if (CarStatus.getInstance(app).hasCamera()) {
				res = R.layout.fyt_touch_main_camera;
			} else if (CarStatus.getInstance(app).ismHasAir()) {
				res = R.layout.fyt_touch_main_air;
			}
		}
		if (TheApplication.mShowTCROSS) {
			res = R.layout.fyt_touch_tcross;
			// Choosing the TCROSS layout also sends an MCU request every time the main panel is
			// built.
			CarStatus.getInstance(app).getMcu().sendInt(7, 1039, 4, 1);
		}
		if (TheApplication.isPilotcar) {
			res = R.layout.fyt_touch_pilotcar;
		}

		// Sets the shared static duration for every AnimRelativeLayout, not just this panel.
		AnimRelativeLayout.ANIM_DURATION = 300;

		Log.d("gan", "  TheApplication.PLATFORM_ID = " + TheApplication.PLATFORM_ID + "  res = " + res);
		View v = inflater.inflate(res, null);
		
		if (TheApplication.mShowTCROSS) {
			btn_tcross0 = (TextView) v.findViewById(R.id.btn_tcross0);
			btn_tcross1 = (TextView) v.findViewById(R.id.btn_tcross1);
			btn_tcross2 = (TextView) v.findViewById(R.id.btn_tcross2);
			btn_tcross3 = (TextView) v.findViewById(R.id.btn_tcross3);
			// Applies the current TCROSS state right after binding, so the buttons show it without
			// waiting for an outside update.
			updateTCROSS();
		}
		
		if (TheApplication.isPilotcar) {
			btn_pilotcar0 = (TextView) v.findViewById(R.id.btn_pilotcar0);
			btn_pilotcar1 = (TextView) v.findViewById(R.id.btn_pilotcar1);
			btn_pilotcar2 = (TextView) v.findViewById(R.id.btn_pilotcar2);
			btn_pilotcar3 = (TextView) v.findViewById(R.id.btn_pilotcar3);
			btn_pilotcar4 = (TextView) v.findViewById(R.id.btn_pilotcar4);
			btn_pilotcar5 = (TextView) v.findViewById(R.id.btn_pilotcar5);
			btn_pilotcar6 = (TextView) v.findViewById(R.id.btn_pilotcar6);
			btn_pilotcar7 = (TextView) v.findViewById(R.id.btn_pilotcar7);
			btn_pilotcar8 = (TextView) v.findViewById(R.id.btn_pilotcar8);
			btn_pilotcar9 = (TextView) v.findViewById(R.id.btn_pilotcar9);
			btn_pilotcar10 = (TextView) v.findViewById(R.id.btn_pilotcar10);
			btn_pilotcar11 = (TextView) v.findViewById(R.id.btn_pilotcar11);
			btn_pilotcar12 = (TextView) v.findViewById(R.id.btn_pilotcar12);
			btn_pilotcar13 = (TextView) v.findViewById(R.id.btn_pilotcar13);
			btn_pilotcar14 = (TextView) v.findViewById(R.id.btn_pilotcar14);
			btn_pilotcar15 = (TextView) v.findViewById(R.id.btn_pilotcar15);
			btn_pilotcar16 = (TextView) v.findViewById(R.id.btn_pilotcar16);
			btn_pilotcar17 = (TextView) v.findViewById(R.id.btn_pilotcar17);
			btn_pilotcar18 = (TextView) v.findViewById(R.id.btn_pilotcar18);
			btn_pilotcar19 = (TextView) v.findViewById(R.id.btn_pilotcar19);
			btn_pilotcar20 = (TextView) v.findViewById(R.id.btn_pilotcar20);
			btn_pilotcar20_1 = (TextView) v.findViewById(R.id.btn_pilotcar20_1);
			btn_pilotcar20_2 = (TextView) v.findViewById(R.id.btn_pilotcar20_2);
			btn_pilotcar20_3 = (TextView) v.findViewById(R.id.btn_pilotcar20_3);
			btn_pilotcar21 = (TextView) v.findViewById(R.id.btn_pilotcar21);
			btn_pilotcar22 = (TextView) v.findViewById(R.id.btn_pilotcar22);
			updatePilotcar();
		}
		// One listener for every direct child of the main layout, dispatching on the view id. Ids
		// without a case do nothing.
		OnClickListener mainListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					int code = v.getId();
					Log.d("show", " ** mainListener onClick code = " + code);
					switch (code) {
					case R.id.btn_accelerate:
						accelerate();
						Log.d("gdyy", " btn_accelerate Voffset = " + ScreenButton.Voffset + "  Hoffset = " + ScreenButton.Hoffset);
						
						break;
					case R.id.btn_back:
						mHandler.removeMessages(ACTION_BACK);
						mHandler.sendEmptyMessageDelayed(ACTION_BACK, 50);
						break;
					case R.id.btn_home:
						mHandler.removeMessages(ACTION_HOME);
						mHandler.sendEmptyMessageDelayed(ACTION_HOME, 50);
						break;
					case R.id.btn_apps:
						appSelect = false;
						// With appSelect false, the apps panel opens in plain mode rather than in
						// slot-picking mode.
						closeCurrentContent(APP_ACTION);
						break;
					case R.id.btn_navigtion:
						Log.d("app", " ** common down ** ");
						// In split-screen mode this button moves a task through SplitScreen and
						// closes the overlay. Otherwise it switches to the shortcut panel.
						if(TheApplication.app.ismSplitscreen()){
			                screen.moveTaskToStack();
			                animRemove();
						}else{
							closeCurrentContent(CUSTOM_ACTION);
							appSelect = false;
							closeCurrentContent(CUSTOM_ACTION);
						}
						break;
					case R.id.btn_setting:
						closeCurrentContent(SET_ACTION);
						break;
					case R.id.screen_shot:
						// Unlike the settings path, animRemove runs before the platform check. On
						// the broadcast routes the flag is cleared again before the window
						// detaches, so mDetachedLisenter still fires. It stays set only for the
						// ScreenShot route.
						enableScreenshot = true;
						animRemove();
						int currentApiVersion = Build.VERSION.SDK_INT;
                        Log.d("shot", " 11 TheApplication.PLATFORM_ID = " + TheApplication.PLATFORM_ID + " currentApiVersion = " + currentApiVersion);
                        if (TheApplication.PLATFORM_ID.equals("6315") || TheApplication.PLATFORM_ID.equals("6316")
                                || TheApplication.PLATFORM_ID.equals("823")) {
							enableScreenshot = false;
							TheApplication.mScreenButton.addOnWindow();
							app.sendBroadcast(new Intent("com.syu.screenshot"));
						} else {
						    if(TheApplication.PLATFORM_ID.equals("6319") || TheApplication.PLATFORM_ID.equals("890A") || currentApiVersion >= Build.VERSION_CODES.TIRAMISU){
						        enableScreenshot = false;
						        TheApplication.mScreenButton.addOnWindow();
						        app.sendBroadcast(new Intent("com.syu.screenshot"));
                            }else{
    							ScreenShot shot = new ScreenShot(app);
    							shot.setActionLisenter(new ScreenShot.ActionLisenter() {
    								@Override
    								public void onDetached() {
    									if (enableScreenshot) {
    										if (mDetachedLisenter != null) {
    											mDetachedLisenter.onDetached();
    										}
    									}
    									enableScreenshot = false;
    								}
    
    								@Override
    								public void onAttached() {
    
    								}
    							});
    							shot.show();
						    }
						}							
						break;
					case R.id.btn_light:
						LogCatUtils.showString("---=btn_ligth");
						mHandler.removeMessages(ACTION_BLACK);
						mHandler.sendEmptyMessageDelayed(ACTION_BLACK, 50);
						break;
					case R.id.btn_air:
						// The broadcast is sent at once, and the overlay close is posted 50 ms
						// later on this view.
						app.sendBroadcast(new Intent("com.syu.canbus.enter.air"));
						JFloatLayout.this.postDelayed(new Runnable() {
							@Override
							public void run() {
								animRemove();
							}
						}, 50);
						break;
					case R.id.btn_camera:
						JFloatLayout.this.postDelayed(new Runnable() {
							@Override
							public void run() {
								CarStatus.getInstance(app).getMcu().sendInt(7, 1003, 0);
								animRemove();
							}
						}, 50);
						break;
					case R.id.btn_tcross0:
						// Each TCROSS button sends the opposite of its cached state: 1 becomes 0,
						// and any other value becomes 1. Its icon changes only when updateTCROSS
						// later runs with the new state.
						CarStatus.getInstance(app).getMcu().sendInt(7, 1039, 0, TheApplication.intTCROSS[0] == 1 ? 0 : 1);
						break;  
					case R.id.btn_tcross1:  
						CarStatus.getInstance(app).getMcu().sendInt(7, 1039, 1, TheApplication.intTCROSS[1] == 1 ? 0 : 1);
						break;  
					case R.id.btn_tcross2:  
						CarStatus.getInstance(app).getMcu().sendInt(7, 1039, 2, TheApplication.intTCROSS[2] == 1 ? 0 : 1);
						break;
					case R.id.btn_tcross3:
						CarStatus.getInstance(app).getMcu().sendInt(7, 1039, 3, TheApplication.intTCROSS[3] == 1 ? 0 : 1);
						break;
					default:
						break;
					}
				}
			}
		};

		// Only direct children of the inflated root get mainListener. Buttons nested deeper
		// receive no listener here.
		ViewGroup group = (ViewGroup) v;
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = group.getChildAt(i);
			if (child.getId() == R.id.btn_navigtion) {
				if (child instanceof TextView) {
					TextView textView = (TextView) child;
                    // In split-screen mode the navigation button's label is replaced with the
                    // split_screen string.
                    if (TheApplication.app.ismSplitscreen()) {
                        textView.setText(getResources().getString(R.string.split_screen));
                    }
				}
			}
			child.setOnClickListener(mainListener);
		}
		return (AnimRelativeLayout) v;

	}
	/**
	 * Repaints every bound pilotcar button from TheApplication.intPilotcar. Each view is
	 * null-checked, so buttons not yet bound by initMain are skipped.
	 */
	public static void updatePilotcar() {
		if (TheApplication.isPilotcar) {
			if (btn_pilotcar0 != null) {
				Log.d("canbus", " show btn_pilotcar0 intPilotcar[0] = " + TheApplication.intPilotcar[0] + " intPilotcar[20]" + TheApplication.intPilotcar[20]);
				// Button 0 follows the speed at index 20. A value of 0 shows the pressed image and
				// a value above 5 shows the normal one. Values 1 to 5 leave whichever image was
				// set before.
				if (TheApplication.intPilotcar[20] == 0) {
					btn_pilotcar0.setBackgroundResource(R.drawable.ic_pilotcar0_p);
				} else if (TheApplication.intPilotcar[20] > 5) {
					btn_pilotcar0.setBackgroundResource(R.drawable.ic_pilotcar0);
				}
			}
			// Indices 1 to 17 are on/off flags: 1 selects the _p image, and any other value
			// selects the normal one.
			if (btn_pilotcar1 != null) {
				btn_pilotcar1.setBackgroundResource(TheApplication.intPilotcar[1] == 1 ? R.drawable.ic_pilotcar1_p : R.drawable.ic_pilotcar1);
			}
			if (btn_pilotcar2 != null) {
				btn_pilotcar2.setBackgroundResource(TheApplication.intPilotcar[2] == 1 ? R.drawable.ic_pilotcar2_p : R.drawable.ic_pilotcar2);
			}
			if (btn_pilotcar3 != null) {
				btn_pilotcar3.setBackgroundResource(TheApplication.intPilotcar[3] == 1 ? R.drawable.ic_pilotcar3_p : R.drawable.ic_pilotcar3);
			}
			if (btn_pilotcar4 != null) {
				btn_pilotcar4.setBackgroundResource(TheApplication.intPilotcar[4] == 1 ? R.drawable.ic_pilotcar4_p : R.drawable.ic_pilotcar4);
			}
			if (btn_pilotcar5 != null) {
				btn_pilotcar5.setBackgroundResource(TheApplication.intPilotcar[5] == 1 ? R.drawable.ic_pilotcar5_p : R.drawable.ic_pilotcar5);
			}
			if (btn_pilotcar6 != null) {
				btn_pilotcar6.setBackgroundResource(TheApplication.intPilotcar[6] == 1 ? R.drawable.ic_pilotcar6_p : R.drawable.ic_pilotcar6);
			}
			if (btn_pilotcar7 != null) {
				btn_pilotcar7.setBackgroundResource(TheApplication.intPilotcar[7] == 1 ? R.drawable.ic_pilotcar7_p : R.drawable.ic_pilotcar7);
			}
			if (btn_pilotcar8 != null) {
				btn_pilotcar8.setBackgroundResource(TheApplication.intPilotcar[8] == 1 ? R.drawable.ic_pilotcar8_p : R.drawable.ic_pilotcar8);
			}
			if (btn_pilotcar9 != null) {
				btn_pilotcar9.setBackgroundResource(TheApplication.intPilotcar[9] == 1 ? R.drawable.ic_pilotcar9_p : R.drawable.ic_pilotcar9);
			}
			if (btn_pilotcar10 != null) {
				btn_pilotcar10.setBackgroundResource(TheApplication.intPilotcar[10] == 1 ? R.drawable.ic_pilotcar10_p : R.drawable.ic_pilotcar10);
			}
			if (btn_pilotcar11 != null) {
				btn_pilotcar11.setBackgroundResource(TheApplication.intPilotcar[11] == 1 ? R.drawable.ic_pilotcar11_p : R.drawable.ic_pilotcar11);
			}
			if (btn_pilotcar12 != null) {
				btn_pilotcar12.setBackgroundResource(TheApplication.intPilotcar[12] == 1 ? R.drawable.ic_pilotcar12_p : R.drawable.ic_pilotcar12);
			}
			if (btn_pilotcar13 != null) {
				btn_pilotcar13.setBackgroundResource(TheApplication.intPilotcar[13] == 1 ? R.drawable.ic_pilotcar13_p : R.drawable.ic_pilotcar13);
			}
			if (btn_pilotcar14 != null) {
				btn_pilotcar14.setBackgroundResource(TheApplication.intPilotcar[14] == 1 ? R.drawable.ic_pilotcar14_p : R.drawable.ic_pilotcar14);
			}
			if (btn_pilotcar15 != null) {
				btn_pilotcar15.setBackgroundResource(TheApplication.intPilotcar[15] == 1 ? R.drawable.ic_pilotcar15_p : R.drawable.ic_pilotcar15);
			}
			if (btn_pilotcar16 != null) {
				btn_pilotcar16.setBackgroundResource(TheApplication.intPilotcar[16] == 1 ? R.drawable.ic_pilotcar16_p : R.drawable.ic_pilotcar16);
			}
			if (btn_pilotcar17 != null) {
				btn_pilotcar17.setBackgroundResource(TheApplication.intPilotcar[17] == 1 ? R.drawable.ic_pilotcar17_p : R.drawable.ic_pilotcar17);
			}
			if (btn_pilotcar18 != null) {
				// Index 18 has three states: 1, 2, and anything else, which shows the empty image.
				if (TheApplication.intPilotcar[18] == 1) {
					btn_pilotcar18.setBackgroundResource(R.drawable.ic_pilotcar18_p);
				} else if (TheApplication.intPilotcar[18] == 2) {
					btn_pilotcar18.setBackgroundResource(R.drawable.ic_pilotcar18);
				} else {
					btn_pilotcar18.setBackgroundResource(R.drawable.ic_pilotcar_null);
				}
			}
			if (btn_pilotcar19 != null) {
				// Index 19 is read as bits. The default image is set first; bit 2 then overrides
				// it with _d, and only when bit 2 is clear does bit 1 give _r. For example, 6
				// (binary 110) shows _d, 2 shows _r and 1 shows the default.
				btn_pilotcar19.setBackgroundResource(R.drawable.ic_pilotcar19);
				if (((TheApplication.intPilotcar[19] >> 2) & 0x01) == 1) {
					btn_pilotcar19.setBackgroundResource(R.drawable.ic_pilotcar19_d);
				} else if (((TheApplication.intPilotcar[19] >> 1) & 0x01) == 1) {
					btn_pilotcar19.setBackgroundResource(R.drawable.ic_pilotcar19_r);
				}
			}
			
			// A persisted system property of 1 switches all three readouts to miles. An unset
			// property reads as 0, which keeps kilometres.
			int isMi = SystemProperties.getInt("persist.fyt.mileunit", 0);
			
			if (btn_pilotcar20 != null) {
				int sd = TheApplication.intPilotcar[20];
				String dw = " km/h";
				if(isMi == 1){
					// The speed is divided by 1.6 and truncated, so 100 becomes 62. Any value
					// above 320 after conversion is shown as 0.
					sd = (int)(sd / 1.6);
					dw = " mph";
				}
				if(sd > 320){
					sd = 0;
				}
				showSpeed(sd);
				if (btn_pilotcar20_3 != null) {
					btn_pilotcar20_3.setText(dw);
				}
			}
			if (btn_pilotcar21 != null) {
				int lc = TheApplication.intPilotcar[21];
				String dw = " km";
				if(isMi == 1){
					lc = (int)(TheApplication.intPilotcar[21] / 1.6);
					dw = " MI";
				}
				// Index 21 is held in tenths. 1234 shows "123 km"; in miles it becomes 1234 / 1.6
				// = 771, shown as "77 MI".
				btn_pilotcar21.setText(lc / 10 + dw);
			}
			if (btn_pilotcar22 != null) {
				// The trip is the difference between indices 21 and 22, in tenths. The miles
				// branch divides by 16, which folds the divide by 10 and the 1.6 factor into one
				// integer step, so 500 gives 31 TRIP instead of 50. When index 22 is not below
				// index 21, the text is "0 TRIP".
				if(TheApplication.intPilotcar[21] > TheApplication.intPilotcar[22]){
					int value = TheApplication.intPilotcar[21] - TheApplication.intPilotcar[22];
					Log.d("canbus", " show  btn_pilotcar22 value = " + value);
					if(isMi == 1){
						btn_pilotcar22.setText(value / 16 + " TRIP");
					}else{
						btn_pilotcar22.setText(value / 10 + " TRIP");
					}
				}else{
					btn_pilotcar22.setText("0 TRIP");
				}
			}
		}
	}
	
	/**
	 * Draws up to three digit images across buttons 20, 20_1 and 20_2 as hundreds, tens and units,
	 * and returns unless all three are bound. Below 10, the single digit goes in the middle slot
	 * with both sides blank, and negative values become 0. For example, 75 shows blank, 7, 5 and
	 * 205 shows 2, 0, 5. Larger values wrap through % 10, so 1234 would show 2, 3, 4.
	 */
	public static void showSpeed(int s){
		if (btn_pilotcar20 == null || btn_pilotcar20_1 == null || btn_pilotcar20_2 == null) {
			return;
		}
		if(s < 10){
			if(s < 0){
				s = 0;
			}
			btn_pilotcar20.setBackgroundResource(R.drawable.ic_pilotcar_null);
			btn_pilotcar20_1.setBackgroundResource(icNumId[s]);
			btn_pilotcar20_2.setBackgroundResource(R.drawable.ic_pilotcar_null);
		}else{
			if(s >= 100){
				btn_pilotcar20.setBackgroundResource(icNumId[(s / 100) % 10]);
			}else{
				btn_pilotcar20.setBackgroundResource(R.drawable.ic_pilotcar_null);
			}
			btn_pilotcar20_1.setBackgroundResource(icNumId[(s / 10) % 10]);
			btn_pilotcar20_2.setBackgroundResource(icNumId[s % 10]);
		}
	}

	/**
	 * Repaints the four TCROSS buttons from TheApplication.intTCROSS; 1 shows the _p image.
	 */
	public static void updateTCROSS() {
		if (btn_tcross0 != null) {  
			btn_tcross0.setBackgroundResource(TheApplication.intTCROSS[0] == 1 ? R.drawable.ic_tcross0_p : R.drawable.ic_tcross0);
		}
		if (btn_tcross1 != null) {  
			btn_tcross1.setBackgroundResource(TheApplication.intTCROSS[1] == 1 ? R.drawable.ic_tcross1_p : R.drawable.ic_tcross1);
		}  
		if (btn_tcross2 != null) {  
			btn_tcross2.setBackgroundResource(TheApplication.intTCROSS[2] == 1 ? R.drawable.ic_tcross2_p : R.drawable.ic_tcross2);
		}
		if (btn_tcross3 != null) {
			btn_tcross3.setBackgroundResource(TheApplication.intTCROSS[3] == 1 ? R.drawable.ic_tcross3_p : R.drawable.ic_tcross3);
		}
	}
	
	/**
	 * 结束后台进程（本应用、syu.window、syu.air 除外），并提示释放的内存
	 * 
	 * @return
	 */
	private boolean accelerate() {
		// Walks the running processes. For each one less important than visible, it kills every
		// package whose name does not contain an excluded substring after position 0. It then
		// toasts the change in available memory in MB. The method always returns false, and its
		// only caller ignores the result.
		ActivityManager am = (ActivityManager) (app.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> runningAppsInfo = am.getRunningAppProcesses();
		long beforeMem = getAvailmemory();
		int count = 0;
		if (runningAppsInfo != null) {
			Log.d("acc", " *** 00 runningAppsInfo.size = " + runningAppsInfo.size());
			for (int i = 0; i < runningAppsInfo.size(); i++) {
				ActivityManager.RunningAppProcessInfo appinfo = runningAppsInfo.get(i);
				// A higher importance number means less important, so foreground and visible
				// processes are kept.
				if (appinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String pkgList[] = appinfo.pkgList;
					for (int j = 0; j < pkgList.length; j++) {
						count++;
						Log.d("acc",
								" *** 11 count = " + count + "  i = " + i + "  j = " + j + "  ** runningAppsInfo ** pkgList = " + pkgList[j] + " *** syu.window indexOf = " + pkgList[j].indexOf("syu.window"));
						if (pkgList[j].indexOf("screenbutton") <= 0 && pkgList[j].indexOf("syu.window") <= 0 && pkgList[j].indexOf("syu.air") <= 0) {
						
							am.killBackgroundProcesses(pkgList[j]);
						}
					}
				}
			}
		}

		long afterMem = getAvailmemory();
		Log.d("acc", " *** 33 afterMem = " + afterMem + "  ** beforeMem = " + beforeMem);
		// The shown delta can be zero or negative if memory has not grown by the time it is read
		// again.
		Toast toast = Toast.makeText(app.getApplicationContext(), getResources().getString(R.string.accelerate_jg) + (afterMem - beforeMem) + "M!", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
		return false;
	}

	private long getAvailmemory() {
		ActivityManager am = (ActivityManager) app.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// Converts bytes to whole megabytes by integer division.
		mi.availMem /= 1024 * 1024L;

		return mi.availMem;
	}

	/**
	 * Inflates a fresh apps panel and links the indicator and the AllApps view to each other. It
	 * hands this layout to AllApps and shows the apps each time the panel attaches.
	 */
	private AnimRelativeLayout initApps(LayoutInflater inflater) {
		Log.d("float", " **  initApps ** ");
		View v = inflater.inflate(R.layout.fyt_touch_apps, null);
		Indicator indicator = (Indicator) v.findViewById(R.id.indicator2);
		apps_view = (AllApps) v.findViewById(R.id.all_apps_view);
		apps_view.setShortcutView(this);
		apps_view.setIndicator(indicator);
		indicator.setTarget(apps_view);
		((AnimRelativeLayout) v).setOnAttache(new AnimRelativeLayout.OnAttacheLisenter() {
			@Override
			public void onAttache() {
				apps_view.show();
			}
		});

		return (AnimRelativeLayout) v;
	}

	/**
	 * Full-screen overlay parameters with a raw window type value. The window is not focusable and
	 * not touch modal. Because it fills the screen, taps outside the panel reach this frame's
	 * onClick.
	 */
	private void initLayoutParams() {
		mParams = new WindowManager.LayoutParams();
		mParams.type = 2026;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.x = 0;
		mParams.y = 0;
	}

	@Override
	protected void onAttachedToWindow() {
		if (mAttachLisenter != null) {
			mAttachLisenter.onAttach();
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!enableScreenshot) {
			if (mDetachedLisenter != null) {
				mDetachedLisenter.onDetached();
			}
		}
		super.onDetachedFromWindow();
	}
	Context this_context;
	/**
	 * Adds the overlay once. After 100 ms it clears any old panel and inflates a fresh main panel
	 * wired to the shared exit-animation listener, so the panel is built after the window has been
	 * added. Calling this again while loaded does nothing.
	 */
	public void addOnWindow() {
		LogCatUtils.showString(">>>>>>>>>>>>>>>");
		Log.d("show", " ** addOnWindow isLoad = " + isLoad);
		if (!isLoad) {
			isLoad = true;
			mWindowManager.addView(this, mParams);
			mWindowManager.updateViewLayout(this, mParams);

				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mContent.getChildCount() > 0) {
							mContent.removeAllViews();
						}
						mMain = initMain(LayoutInflater.from(app));
						mMain.setOnOutAnimLisenter(mOutAnimLisenter);
						mContent.addView(mMain, contentParams);
					}
				}, 100);
		}
	}

	/**
	 * The token variant only adds the window and builds no panel, so mContent keeps whatever it
	 * held before.
	 */
	public void addOnWindow(IBinder token) {
		if (!isLoad) {
			isLoad = true;
			mParams.token = token;

			mWindowManager.addView(this, mParams);
			mWindowManager.updateViewLayout(this, mParams);
		}
	}

	/**
	 * isLoad is cleared before removeView, so the view counts as unloaded even if removal throws.
	 * Exceptions are printed and swallowed.
	 */
	public void remove() {
		Log.d("show", " ** remove isLoad = " + isLoad);
		if (isLoad) {
			isLoad = false;
			try {
				mWindowManager.removeView(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isLoad() {
		return isLoad;
	}

	/**
	 * Swaps the single shown panel for v. If mContent does not hold exactly one child, nothing
	 * happens and v is not shown. The apps panel always gets float_layout size, centered, which on
	 * pilotcar differs from the bottom-left contentParams.
	 */
	private void gotoView(View v) {
		if (mContent.getChildCount() == 1) {
			View current = mContent.getChildAt(0);
			mContent.removeView(current);
			if (v == mApps) {
				Resources res = app.getResources();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) res.getDimension(R.dimen.float_layout_width),
						(int) res.getDimension(R.dimen.float_layout_height));
				lp.gravity = Gravity.CENTER;

				mContent.addView(v, lp);
			} else {
				mContent.addView(v, contentParams);
			}
		}

	}

	/**
	 * Shared by every panel and run when the shown panel's exit animation ends; it acts on
	 * outMode. For example, tapping settings sets SET_ACTION, the main panel animates out, and
	 * gotoTarget then builds and swaps in a new settings panel.
	 */
	private AnimRelativeLayout.OnOutAnimLisenter mOutAnimLisenter = new AnimRelativeLayout.OnOutAnimLisenter() {
		@Override
		public void onOutAnimEnd() {
			switch (outMode) {
			case BACK_ACTION:
			case APP_ACTION:
			case CUSTOM_ACTION:
			case SET_ACTION:
				gotoTarget(outMode);
				break;
			case CLOSE_ACTION:
				closeContent();
				// CLOSE_ACTION empties mContent before removing the window, so the next
				// addOnWindow starts without a stale panel.
				remove();
				break;
			case PREV_ACTION:
				gotoTarget(prevMode);
				break;
			}
			// Reset only here, after gotoTarget has already read outMode to decide whether to
			// update prevMode.
			outMode = NORM_ACTION;
		}
	};

	private void closeContent() {
		if (mContent.getChildCount() != 0) {
			mContent.removeAllViews();
		}
	}

	/**
	 * Closes with animation when exactly one panel is shown, and removes the window at once
	 * otherwise. Does nothing if the window is not loaded.
	 */
	public void animRemove() {
		Log.d("show", " ** animRemove isLoad = " + isLoad);
		if (isLoad) {
			outMode = CLOSE_ACTION;
			if (mContent != null && mContent.getChildCount() == 1) {
				// Every panel put into mContent is an AnimRelativeLayout, and this cast relies on
				// that.
				AnimRelativeLayout current = (AnimRelativeLayout) mContent.getChildAt(0);
				current.startOutAnim();
			} else {
				remove();
			}
		}
	}

	/**
	 * Always inflates a new panel for the target instead of reusing the old one, then swaps it in.
	 * prevMode records the mode just handled unless it was APP_ACTION or PREV_ACTION. So after
	 * settings, then apps, then PREV_ACTION, prevMode is still SET_ACTION and the settings panel
	 * returns.
	 */
	private void gotoTarget(int action) {
		switch (action) {
		case BACK_ACTION:
			mMain = initMain(LayoutInflater.from(app));
			mMain.setOnOutAnimLisenter(mOutAnimLisenter);
			gotoView(mMain);
			break;
		case CUSTOM_ACTION:
			mCommon = initCommon(LayoutInflater.from(app));
			mCommon.setOnOutAnimLisenter(mOutAnimLisenter);

			gotoView(mCommon);
			break;
		case APP_ACTION:
			mApps = initApps(LayoutInflater.from(app));
			mApps.setOnOutAnimLisenter(mOutAnimLisenter);
			// Must run after initApps, because initApps replaces apps_view with the new panel's
			// view.
			apps_view.setSelectMode(appSelect);

			gotoView(mApps);
			break;
		case SET_ACTION:
			mSetting = initSetting(LayoutInflater.from(app));
			mSetting.setOnOutAnimLisenter(mOutAnimLisenter);

			gotoView(mSetting);
			break;
		}
		if (outMode != APP_ACTION && outMode != PREV_ACTION) {
			prevMode = outMode;
		}
	}

	/**
	 * An empty slot, meaning one with no tag, is remembered, turns on select mode and animates to
	 * the apps panel. A filled slot launches its stored intent and removes the overlay at once,
	 * without animation.
	 */
	private OnClickListener shrtcutsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof ShortcutView) {
				ShortcutInfo info = (ShortcutInfo) v.getTag();
				if (info == null) {
					appSelect = true;
					mShortcut = (ShortcutView) v;
					outMode = APP_ACTION;
					mCommon.startOutAnim();

				} else {
					app.startActivity(info.getIntent());
					remove();
				}
			}
		}

	};

	/**
	 * Maps mShortcut's id to its database index from 1 to 8; shortcut_5 is skipped, so shortcut_6
	 * is 5. With longclick, the slot's old row is deleted. Otherwise the view shows info, and the
	 * row is inserted if the slot was empty or updated if it was filled. mShortcut and
	 * app.btnDataBase must both be set, and an unknown id leaves the index at 0.
	 */
	public void setInfo(ShortcutInfo info, boolean longclick) {
		int index = 0;
		switch (mShortcut.getId()) {
		case R.id.shortcut_1:

			index = 1;

			break;
		case R.id.shortcut_2:

			index = 2;

			break;
		case R.id.shortcut_3:

			index = 3;

			break;
		case R.id.shortcut_4:

			index = 4;

			break;
		case R.id.shortcut_6:

			index = 5;

			break;
		case R.id.shortcut_7:

			index = 6;

			break;
		case R.id.shortcut_8:

			index = 7;

			break;
		case R.id.shortcut_9:

			index = 8;

			break;
		}
		// The old info is read before setCurrentInfo runs, because it decides between insert and
		// update.
		ShortcutInfo mInfo = (ShortcutInfo) mShortcut.getTag();
		sInfo = info;
		if (longclick) {
			app.btnDataBase.delete(mInfo, index);
		} else {
			mShortcut.setCurrentInfo(sInfo);
			if (mInfo == null) {
				app.btnDataBase.insert(sInfo, index);

			} else {
				app.btnDataBase.update(sInfo, index);
			}
		}

	}

	/*
	 * * 长按事件
	 */
	private OnLongClickListener shortLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {

			// Only filled slots react: the view clears itself and the row is deleted. Returning
			// true consumes the press so no tap follows. Empty slots return false.
			if (view instanceof ShortcutView) {
				ShortcutView shortcutView = (ShortcutView) view;
				ShortcutInfo info = (ShortcutInfo) shortcutView.getTag();
				if (info != null) {
					mShortcut = shortcutView;
					shortcutView.deleteInfo();
					setInfo(null, true);
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * Taps on this frame outside the shown panel land here, because init registered the frame as
	 * its own click listener.
	 */
	@Override
	public void onClick(View view) {
		animRemove();
	}

	public interface OnAttachLisenter {
		public void onAttach();
	}

	public interface OnDetachedLisenter {
		public void onDetached();
	}

	/**
	 * apps_view is set only by initApps, so this works only after an apps panel has been built.
	 */
	public void setAppMode(boolean b) {

		apps_view.setSelectMode(b);
	}

	/**
	 * Records the target and starts the shown panel's exit animation; the actual switch happens
	 * later in onOutAnimEnd. mContent must hold a panel at index 0.
	 */
	public void closeCurrentContent(int tobe) {
		outMode = tobe;
		((AnimRelativeLayout) mContent.getChildAt(0)).startOutAnim();
	}

	/**
	 * Places each stored row into the slot view for its index, with 5 to 8 going to shortcut_6
	 * through shortcut_9. Indexes outside 1 to 8 are ignored, and slots with no row keep the state
	 * of the fresh panel.
	 */
	private void setShortcutIcons() {
		if (shortcutInfos == null || shortcutInfos.size() <= 0) {
			return;
		}
		Log.e(TAG, "----------------" + shortcutInfos.size());
		for (ShortcutInfo info : shortcutInfos) {
			switch (info.getIndex()) {
			case 1:
				shortcut_1.setCurrentInfo(info);
				break;
			case 2:
				shortcut_2.setCurrentInfo(info);
				break;
			case 3:
				shortcut_3.setCurrentInfo(info);
				break;
			case 4:
				shortcut_4.setCurrentInfo(info);
				break;
			case 5:
				shortcut_6.setCurrentInfo(info);
				break;
			case 6:
				shortcut_7.setCurrentInfo(info);
				break;
			case 7:
				shortcut_8.setCurrentInfo(info);
				break;
			case 8:
				shortcut_9.setCurrentInfo(info);
				break;

			}
		}
	}
	
	/**
	 * With true, sends an MCU command and closes the overlay. With false, it builds a transparent
	 * full-screen BlackView window; a tap on that window removes it and sends the same MCU command
	 * with 0.
	 */
	private void blankSreen(boolean val) {
		LogCatUtils.showString(" val = " + val);
		final RemoteTools mcu = CarStatus.getInstance(app).getMcu();

		if (val) {
			mcu.sendInt(0, 0x10, 0x1);
			animRemove();
		}else{
			if(null == blackView){
				try {
					mWindowManager.removeView(blackView);
					blackView = null;
				} catch (IllegalArgumentException ex) {
					blackView = null;
					Log.e(TAG, "blankScreen not removed!");
					ex.printStackTrace();
				}
			}
			blackView = null;
			if (blackView == null) {
				blackView = new BlackView(app);
				blackView.setBackgroundColor(Color.parseColor("#00000000"));
				blackView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mWindowManager.removeView(v);
							mcu.sendInt(0, 0x10, 0);
						} catch (Exception ex) {
							Log.e(TAG, "blankScreen not removed!");
							ex.printStackTrace();
						}
					}
				});
			}
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			try {
				mWindowManager.addView(blackView, lp);
				((BlackView)blackView).setWindowManager(mWindowManager);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private View blackView = null;
	/**
	 * Reads the system brightness setting and returns 0 if it cannot be read.
	 */
	public int getScreenBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			nowBrightnessValue = Settings.System.getInt(
			contentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * Scales 0 to 255 onto the window's 0 to 1 brightness, so 128 gives about 0.5, and applies it
	 * to this window. It then writes the system setting and notifies observers of its URI. The
	 * window must already be added, or updateViewLayout throws.
	 */
	public void setBrightness(int brightness) {
		mParams.screenBrightness = brightness * (1f / 255f);
		mWindowManager.updateViewLayout(this, mParams);
		ContentResolver resolver = app.getContentResolver();
		Uri uri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		resolver.notifyChange(uri, null);
	}
	
	/**
	 * This button steps brightness through an MCU command rather than through setBrightness.
	 */
	public void changeBrightness(){
		CarStatus.getInstance(app).getMcu().sendInt(0, 0x0A, -3);
		Log.d("bbb", " ** changeBrightness  ");
	}
	
	/**
	 * Returns 255 when the setting cannot be read, unlike the public overload, which returns 0.
	 */
	private int getScreenBrightness(){
		int screenBrightness = 255;
		try{
			screenBrightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		}catch(Exception e){
		}
		return screenBrightness;
	}
}
