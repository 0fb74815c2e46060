/*
 * A horizontally paged app drawer. It filters a list of ShortcutInfo entries using system
 * properties and splits them into pages of fifteen apps, each page headed by a back entry. Each
 * page is shown as a four-column GridView, and the pages sit side by side. Dragging scrolls the
 * pages, and releasing snaps to one page while the Indicator is kept in step. A tap either
 * launches the app and closes the float window, or in select mode passes the entry to the
 * JFloatLayout given through setShortcutView. setIndicator must be called before pages are shown,
 * since ShowGridView and snapToScreen use the indicator directly. The page adapters live in a
 * static array that all instances share.
 */
package com.belvetra.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvetra.screenbutton.R;
import com.belvetra.screenbutton.TheApplication;
import com.belvetra.utils.LogCatUtils;
import com.belvetra.utils.ShortcutInfo;
import com.belvetra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllApps extends ViewGroup implements AdapterView.OnItemClickListener,
        View.OnKeyListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "AllApps";

    /**
     * Compared with velocity from computeCurrentVelocity(1000), so the unit is pixels per second.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * mTouchState is set to scrolling in onInterceptTouchEvent and reset to rest on up or cancel
     * in both touch handlers.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Index of the page shown. onMeasure uses it to restore the scroll offset after a size change.
     */
    private int mCurScreen;
    /**
     * Rebuilt by changeAdapter; entry i backs page i, and addPage reads it by that index.
     */
    private static AppsAdapter[] mAppsAdapter;

    private Context mContext;
    /**
     * Chooses what a tap on an app does: launch it, or hand it to the float layout as a selection.
     */
    private boolean SELECT_MODE = false;
    private boolean ischange = false;

    private Scroller mScroller;

    private float mLastMotionX;
    private float mLastMotionY;

    private VelocityTracker mVelocityTracker;

    private Indicator indicator;

    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop;
    private RelativeLayout mLayout;
    /**
     * Both statics are overwritten by every initViews call, so the last created instance decides
     * their values.
     */
    public static TheApplication app = null;
    public static ActivityManager am = null;
    private String mTopPackage = "";
    private float mDensity;

    private View shortcuts;
    private ShortcutInfo app_jump;
    /**
     * Counts apps only. The back entry is added on top, so a page adapter holds up to 16 items.
     */
    private final int APPS_PAGE_SIZE = 15;

    private ArrayList<ShortcutInfo> mAllAppsList = new ArrayList<ShortcutInfo>();
    /**
     * Set by changeAdapter. ShowGridView creates exactly this many page views.
     */
    private int PageNum;

    public AllApps(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    /**
     * The chained constructor has already run initViews once. Running it again replaces the
     * Scroller and resets mCurScreen before the view is used.
     */
    public AllApps(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initViews();
    }

    private int mDefaultScreen = 0;

    public void initViews() {
        mScroller = new Scroller(mContext);
        mCurScreen = mDefaultScreen;
        // The cast requires the application object to be a TheApplication, or it throws
        // ClassCastException.
        app = (TheApplication) mContext.getApplicationContext();
        am = (ActivityManager) app.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Touch slop is in pixels scaled for the display. onInterceptTouchEvent uses it to tell a
        // horizontal drag from a tap.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDensity = metrics.density;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A definite width is needed because page offsets and snapping are all multiples of it.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("AllApps only can run at EXACTLY mode!");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each page is measured with the parent's own specs, so every page gets the
            // container's full width.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Keeps the current page in view after a remeasure, without animation.
        scrollTo(mCurScreen * width, 0);
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds the scroll position to the nearest page. With width 800, a scrollX of 1250 gives
        // (1250 + 400) / 800 = 2, and 1100 gives 1500 / 800 = 1.
        final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
        snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        final int childs = getChildCount();
        // Clamps to [0, childCount - 1]. With no children, min gives -1 and max lifts it to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, childs - 1));
        // If the view is already at the target offset, nothing changes, including mCurScreen and
        // the indicator.
        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = whichScreen * getWidth() - getScrollX();
            // The animation lasts 2 ms per pixel, so moving one 800-pixel page takes 1600 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            mCurScreen = whichScreen;
            indicator.setCurrent(mCurScreen);
            invalidate();
        }
    }

    /**
     * Jumps straight to the page with no animation, and leaves the indicator untouched.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    @Override
    public void computeScroll() {
        // Runs each frame while a scroll animation is active: it applies the scroller's position
        // and asks for another frame, which drives the animation started by snapToScreen.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tracker is obtained for each gesture and released on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching during a snap stops it where it is, so the new drag starts from the
                // current offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left (x decreasing) gives a positive delta and scrolls toward
                // later pages. Bounds are not checked here; the snap on release brings the view
                // back to a valid page.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // When the gesture was taken over in onInterceptTouchEvent, mLastMotionX still
                // holds the down position. The first move therefore scrolls by the whole distance
                // since the touch went down, slop included.
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();

                // Positive velocity means the finger moved right. For example, 900 px/s on page 2
                // goes to page 1, while 300 px/s falls through to the nearest-page rounding.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    // Fling enough to move left
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    // Fling enough to move right
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                mTouchState = TOUCH_STATE_REST;

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag settles on the nearest page and releases the tracker too.
                snapToDestination();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean intercept = false;
        // Once a drag is in progress, further moves are taken at once without rechecking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            intercept = true;
            return intercept;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;

                // A touch that lands while a snap is still animating is intercepted right away, so
                // the grid underneath never sees it as a tap.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel is compared with the slop; vertical movement stays with
                // the GridView.
                final int xDiff = (int) Math.abs(mLastMotionX - x);
                if (xDiff > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent instead of the page's
        // GridView.
        intercept = mTouchState != TOUCH_STATE_REST;
        return intercept;
    }

    /**
     * Asks for a single running task and returns the package of its top activity. Any exception
     * thrown inside the try, such as an empty task list, leaves the result as "".
     */
    private String requestTopPackage() {
        String topPackage = "";
        try {
            if (am.getRunningTasks(1) != null) {
                ActivityManager.RunningTaskInfo taskinfo = am.getRunningTasks(1).get(0);
                topPackage = taskinfo.topActivity.getPackageName();
            }
        } catch (Exception e) {
        }
        return topPackage;

    }

    @Override
    protected void onFinishInflate() {
        // Zero is a fully transparent color.
        setBackgroundColor(0);
    }

    /**
     * Consumes Back so it has no further effect while this listener is attached; every other key
     * is passed on.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                processed = true;
                break;
        }
        return processed;
    }

    /*
     * item click event
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */

    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        // In select mode, the float layout is switched to app mode and closed, and the tapped
        // entry from the view tag is then passed to setInfo.
        System.out.println("---------------SELECT_MODE-------------------");
        if (SELECT_MODE) {
            System.out.println("---------------SELECT_MODE-------------------");
            if (shortcuts instanceof JFloatLayout) {
                ((JFloatLayout) shortcuts).setAppMode(true);
                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.APP_ACTION);
            }
            // Posting runs setInfo from the message queue, after this handler and the close call
            // have returned.
            post(new Runnable() {
                @Override
                public void run() {
                    ((JFloatLayout) shortcuts).setInfo((ShortcutInfo) v.getTag(), false);
                }
            });

        } else {
            // Outside select mode, starts the entry's intent and then closes the float window.
            ShortcutInfo info = (ShortcutInfo) parent.getItemAtPosition(position);
            Log.d("bm", " 00 **  FloatBtn AllApps onItemClick packageName = "
                    + info.getPackagName());
            mContext.startActivity(info.getIntent());

            // close current page...
            if (shortcuts instanceof JFloatLayout) {
                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.CLOSE_ACTION);
            }
        }

    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Consumes a long press only when the view is in touch mode.
        return view.isInTouchMode();
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect prev) {
        super.onFocusChanged(gainFocus, direction, prev);
        // Gaining focus rebuilds every page view from the current adapters.
        if (gainFocus) {
            ShowGridView();
            requestFocus();
        }
    }

    public void setLayout(RelativeLayout layout) {
        this.mLayout = layout;
    }

    /*
     * Set float window view
     */

    public void setShortcutView(View v) {
        this.shortcuts = v;
    }

    public void setSelectMode(boolean select) {
        SELECT_MODE = select;
    }

    /**
     * Replaces the list, whereas addApps appends to it; duplicates are not checked on either path.
     */
    public void setApps(List<ShortcutInfo> list) {
        mAllAppsList.clear();
        addApps(list);
    }

    /**
     * An entry is dropped if it matches the manufacturer-id rule for its id, or if its package
     * contains "launcher", "com.syu.tv" or "com.syu.canbus". On the listed platform ids, packages
     * containing "dvd" are also dropped. Every other entry is kept.
     */
    public void addApps(List<ShortcutInfo> list) {
        final int N = list.size();
        // The manufacturer id defaults to 0 when the property is missing, and 0 matches none of
        // the id rules. The platform defaults to "5009", so the dvd filter applies when that
        // property is unset.
        int id = SystemProperties.getInt("ro.build.fytmanufacturer", 0);
        String PLATFORM_ID=SystemProperties.get("sys.fyt.platform", "5009");
        for (int i = 0; i < N; i++) {
            ShortcutInfo item = list.get(i);
            Log.d("bm",
                    "2222 pakename = " + item.getPackagName() + "  getClazzName = "
                            + item.getVersionName());
            if (id == 8
                    && (item.getPackagName().contains("antutu") || item.getPackagName().contains(
                            "ludashi"))) {

            } else if (id == 81 && item.getPackagName().contains("com.syu.tv")) {
            } else if ((id == 63||id==94) && item.getPackagName().contains("com.android.browser")) {

            } else if (id ==95 && item.getPackagName().contains("ru.teyes.update")) {

            } else if (item.getPackagName().contains("launcher")
                    || item.getPackagName().contains("com.syu.tv")
                    || item.getPackagName().contains("com.syu.canbus")) {
            } else if(PLATFORM_ID.equals("5009") || PLATFORM_ID.equals("6021") || 
            		  PLATFORM_ID.equals("6121") || PLATFORM_ID.equals("6121s") || 
            		  PLATFORM_ID.equals("6122") || PLATFORM_ID.equals("6111") || 
            		  PLATFORM_ID.equals("6112")){// these platforms hide dvd apps
            	if(item.getPackagName().contains("dvd")){
            		continue;
            	}else{
            		mAllAppsList.add(item);
            	}
            }else {
                mAllAppsList.add(item);
            }
        }

        // changeAdapter must run first, because ShowGridView's addPage reads mAppsAdapter[i] for
        // every page index.
        changeAdapter();
        ShowGridView();
    }

    /**
     * Linear search by component. It returns the index of the first match, or -1.
     */
    private static int findAppByComponent(ArrayList<ShortcutInfo> list, ShortcutInfo item) {
        ComponentName component = item.getComponentName();
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            ShortcutInfo x = list.get(i);
            if (x.getComponentName().equals(component)) {
                return i;
            }
        }
        return -1;
    }

    public void ShowGridView() {
        this.ischange = true;
        // All page views are discarded and rebuilt, so a scroll position past the new last page is
        // corrected only by the snap below.
        removeAllViews();

        for (int i = 0; i < PageNum; i++) {
            addPage(i);
        }

        indicator.setTotal(PageNum);
        // snapToScreen clamps mCurScreen, so if the list shrank the view animates to the new last
        // page.
        snapToScreen(mCurScreen);
    }

    public int getPageNum() {
        return PageNum;
    }

    /**
     * Builds one four-column grid for page i; 16 items make four rows. addView appends, so pages
     * must be added in index order for page i to land at offset i * width.
     */
    public void addPage(int i) {
        GridView mGridView = new GridView(mContext);
        mGridView.setNumColumns(4);
        mGridView.setPadding(5, 5, 5, 5);
        mGridView.setHorizontalSpacing(5);
        mGridView.setVerticalSpacing(5);
        mGridView.setSmoothScrollbarEnabled(true);
        mGridView.setSelector(R.drawable.grid_selector);
        mGridView.setAdapter(mAppsAdapter[i]);
        addView(mGridView);
        System.out.println("AllApps--- changeAdapter");
    }

    public void changeAdapter() {
        int apps = mAllAppsList.size();
        // The page count is a ceiling division. For 31 apps, 31 % 15 = 1, so PageNum = 3: pages 0
        // and 1 hold 15 apps each and page 2 holds 1. Zero apps give zero pages.
        int Extra = apps % APPS_PAGE_SIZE;
        if (Extra == 0) {
            PageNum = apps / APPS_PAGE_SIZE;
        } else {
            PageNum = apps / APPS_PAGE_SIZE + 1;
        }
        mAppsAdapter = new AppsAdapter[PageNum];
        for (int i = 0; i < PageNum; i++) {
            ArrayList<ShortcutInfo> mInfos = new ArrayList<ShortcutInfo>();
            // Every page starts with this entry, ahead of its apps.
            ShortcutInfo back = new ShortcutInfo(getResources().getDrawable(R.drawable.back),
                    getResources().getString(R.string.back));
            mInfos.add(back);
            int start = i * APPS_PAGE_SIZE;
            int end = start + APPS_PAGE_SIZE;
            // Only the last page may be short, and only when the count is not a multiple of the
            // page size.
            if (i == PageNum - 1 && Extra != 0) end = start + Extra;
            // Copies the slice [start, end) of the filtered list into this page's adapter.
            for (int j = start; j >= start && j < end; j++) {
                mInfos.add(mAllAppsList.get(j));
            }
            mAppsAdapter[i] = new AppsAdapter(mContext, mInfos);
        }

    }

    /*
     * add slider indicator.
     */

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    public void getAllInstalledApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Runs the package query on the calling thread. Each launcher activity becomes one
        // ShortcutInfo, and the result replaces the current list.
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (apps != null) {
            ArrayList<ShortcutInfo> list = new ArrayList<ShortcutInfo>();
            for (ResolveInfo res : apps) {
                list.add(new ShortcutInfo(res, mContext));
            }
            setApps(list);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void show() {
        // Loads the list in the background through GetAppsTask; the argument passed to execute is
        // not read.
        new GetAppsTask(mContext).execute("");
    }

    /**
     * Rows are inflated from application_boxed and reused via convertView, so every field, the tag
     * and the click listener are set again on each call.
     */
    public class AppsAdapter extends ArrayAdapter<ShortcutInfo> {
        private final LayoutInflater mInflater;

        public AppsAdapter(Context context, ArrayList<ShortcutInfo> apps) {
            super(context, 0, apps);
            mInflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ShortcutInfo info = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.name);
            // The icon is converted and scaled on every getView call; nothing is cached.
            Bitmap mBitmap = Utils.convertDrawable2BitmapByCanvas(info.getIcon());
            mBitmap = Utils.createScaleBitmap(mBitmap, AllApps.this.mContext);
            // DENSITY_NONE draws the scaled bitmap at its pixel size, without further density
            // scaling.
            mBitmap.setDensity(Bitmap.DENSITY_NONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(mBitmap),
                    null, null);
            // For the two voice launch classes, the label uses the new-name property first, then
            // the voice-name property, each after a fixed prefix. If both are empty, it falls back
            // to the title.
            if ("com.syu.voice.VoiceLaunch".equals(info.getClazzName())
                    || "com.syu.voice.Launch".equals(info.getClazzName())) {
                String voicename = SystemProperties.get("syu.voicename");
                String voicenewname = SystemProperties.get("persist.syu.voice.newname");
                if (voicenewname != null && !voicenewname.equals("")) {
                    textView.setText("车助理·" + voicenewname);
                } else if (voicename != null && !voicename.equals("")) {
                    textView.setText("车助理·" + voicename);
                } else {
                    textView.setText(info.getTitle());
                }
            } else
                textView.setText(info.getTitle());

            // The click handler reads the entry back from this tag.
            convertView.setTag(info);
            convertView.setBackgroundResource(R.drawable.btn_click_bk);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogCatUtils.showString(" ** * **ALLAPPS Top apk = " + requestTopPackage());
                    if (SELECT_MODE) {
                        System.out.println("---------------SELECT_MODE-------------------");

                        final ShortcutInfo info = (ShortcutInfo) v.getTag();
                        // An entry with no intent closes back to the previous content instead of
                        // being selected.
                        if (info.getIntent() == null) {
                            if (shortcuts instanceof JFloatLayout) {
                                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.PREV_ACTION);
                            }
                        } else {
                            if (shortcuts instanceof JFloatLayout) {
                                ((JFloatLayout) shortcuts).setAppMode(true);
                                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.CUSTOM_ACTION);
                            }
                            // Posted so setInfo runs after closeCurrentContent has returned.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    ((JFloatLayout) shortcuts).setInfo(info, false);
                                }
                            });
                        }
                    } else {
                        System.out.println("---------------Launch-------------------");

                        // app_jump keeps the entry of the most recent launch tap.
                        app_jump = (ShortcutInfo) v.getTag();
                        if (app_jump.getIntent() == null) {
                            if (shortcuts instanceof JFloatLayout) {
                                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.PREV_ACTION);
                            }
                        } else {
                            LogCatUtils
                                    .showString(" ** 00 ** app.startActivity  getPackagName ==="
                                            + info.getPackagName());
                            LogCatUtils.showString(""
                                    + " ** 11 ** carlife =="
                                    + SystemProperties.get("sys.bdcl.enable")
                                    + " ** easyconn ==" + SystemProperties.get("service.adbec.enable"));

                            // If the app is already in the foreground, it is not started again,
                            // but the float window is still closed below.
                            if (!requestTopPackage().equals(info.getPackagName())) {
                                Log.d("bm",
                                        " 22 **  FloatBtn   packageName = "
                                                + app_jump.getPackagName());
                                AllApps.this.mContext.startActivity(app_jump.getIntent());
                            }
                            LogCatUtils.showString(""
                                    + " ** 22 ** carlife =="
                                    + SystemProperties.get("sys.bdcl.enable")
                                    + " ** easyconn ==" + SystemProperties.get("service.adbec.enable"));

                            if (shortcuts instanceof JFloatLayout) {
                                ((JFloatLayout) shortcuts).closeCurrentContent(JFloatLayout.CLOSE_ACTION);
                            }
                        }
                    }
                }
            });

            return convertView;
        }
    }

    public static class HomeButton extends ImageButton {
        public HomeButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Allows focus to move only upward; any other direction returns null, so focus does not
         * leave the button that way.
         */
        public View focusSearch(int direction) {
            return direction == View.FOCUS_UP ? super.focusSearch(direction) : null;
        }
    }

    /**
     * doInBackground reads the application's app list off the UI thread. onPostExecute then passes
     * it to the enclosing AllApps on the UI thread.
     */
    public class GetAppsTask extends AsyncTask<String, Integer, List<ShortcutInfo>> {
        private Context mContext = null;

        public GetAppsTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<ShortcutInfo> doInBackground(String... arg0) {
            List<ShortcutInfo> list = ((TheApplication) mContext.getApplicationContext())
                    .getAppsList();
            return list;
        }

        @Override
        protected void onPostExecute(List<ShortcutInfo> result) {
            // A null result leaves the current list and pages as they were.
            if (result != null) {
                setApps(result);
            }
            super.onPostExecute(result);
        }

    }

}
