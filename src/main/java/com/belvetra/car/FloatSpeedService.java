/*
 * Keeps a small square overlay window on screen that shows two lines of text and an image, and
 * updates or shows and hides it in response to local broadcasts. onCreate registers the receiver
 * and builds the window once, and showFloatView and hideFloatView later add or remove that same
 * root with the shared params. isAdded records whether the root is attached. A touch listener on
 * the root drags the window, and a quick double tap animates it between full size and 0.4 of it,
 * with the inner view scaled to match. Drags and resizes both write params and push it through
 * updateViewLayout, so params holds the window's position and size.
 */
package com.belvetra.car;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetra.screenbutton.R;

public class FloatSpeedService extends Service {
    private static final String TAG = "FloatSpeedService";
    private WindowManager windowManager;
    private View floatView;
    private TextView textSpeed1;
    private TextView textSpeed2;
    private ImageView imageDW;
    /**
     * Shared by the drag, clamp, resize animation and add paths; x and y are offsets from the
     * top-left corner because gravity is START|TOP.
     */
    private WindowManager.LayoutParams params;
    // 使用 FrameLayout 作为系统窗口根，避免对根 View 做 scale 导致触摸区域矩形不一致
    private FrameLayout windowRoot;
    /**
     * True only while windowRoot is attached to the WindowManager; show and hide check it so the
     * root is not added twice or removed when absent.
     */
    private boolean isAdded = false;

    // 缩放相关
    private boolean isScaled = false;
    /**
     * Side of the shrunk state relative to the original: a 200 px window shrinks to 80 px.
     */
    private static final float SCALE_RATIO = 0.4f;
    /**
     * Largest gap in ms between two short taps' release times that still counts as a double tap;
     * also the delay before singleTapReset runs.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300L;
    /**
     * Zero means no first tap is waiting for a second one.
     */
    private long lastTapTime = 0L; // 上一次点击时间
    /**
     * Kept so a new toggle can cancel a resize that is still running, and so onDestroy can stop
     * it.
     */
    private ValueAnimator resizeAnimator;

    /**
     * Full-size side length in px, set once in createFloatView; every scale is computed relative
     * to it.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted after a first tap, so a second tap that arrives later than DOUBLE_TAP_TIMEOUT starts
     * a new pair instead of toggling.
     */
    private final Runnable singleTapReset = new Runnable() {
        @Override
        public void run() {
            // 单击等待窗口超时，重置双击计时
            lastTapTime = 0L;
        }
    };

    /**
     * UPDATE_FLOAT passes its extras to updateContent, and FLOAT_WINDOW_CONTROL with extra action
     * "show" or "hide" attaches or detaches the window; other values are ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction == null) {
                return;
            } else {
                Log.d("send", "** 收到广播 ** intentAction = " + intentAction);
            }
            if ("UPDATE_FLOAT".equals(intentAction)) {
                String text1 = intent.getStringExtra("text1");
                String text2 = intent.getStringExtra("text2");
                // A missing imageRes gives 0, which updateContent treats as "keep the current
                // image".
                int imageRes = intent.getIntExtra("imageRes", 0);
                updateContent(text1, text2, imageRes);
            } else if ("FLOAT_WINDOW_CONTROL".equals(intentAction)) {
                String action = intent.getStringExtra("action");
                Log.d("send", "** 收到广播2 ** action = " + action);
                if ("show".equals(action)) {
                    showFloatView();
                } else if ("hide".equals(action)) {
                    hideFloatView();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册广播接收器
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("UPDATE_FLOAT");
        mFilter.addAction("FLOAT_WINDOW_CONTROL");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, mFilter);
        Log.d("car", "FloatSpeedService onCreate");
        createFloatView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createFloatView() {
        Log.d("car", "FloatSpeedService createFloatView");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with a null parent, so its layout size comes from contentLp set below.
        floatView = LayoutInflater.from(this).inflate(R.layout.float_speed_layout, null);
        textSpeed1 = floatView.findViewById(R.id.textSpeed1);
        textSpeed2 = floatView.findViewById(R.id.textSpeed2);
        imageDW = floatView.findViewById(R.id.imageDW);

        // 初始化显示内容（防止 null）
        if (textSpeed1 != null) textSpeed1.setText("0");
        if (textSpeed2 != null) textSpeed2.setText("km/h");
        if (imageDW != null) imageDW.setImageResource(R.drawable.float_speed_n);

        // 尺寸 - 固定使用 dimen 中的正方形尺寸
        Resources res = getResources();
        // The same value is used for width and height, so the window starts square.
        int width = (int) res.getDimension(R.dimen.float_speed_width);
        // dp1000 is only logged.
        int dp1000 = (int) res.getDimension(R.dimen.dp_1000);
        Log.d("speed", "FloatBtn Receive width = " + width + " dp1000 = " + dp1000);

        // The overlay never takes focus, and touches outside its bounds go to the windows behind
        // it, so the rest of the screen stays usable.
        params = new WindowManager.LayoutParams(width, width, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        // Starts at the left edge, 100 px from the top.
        params.y = 100;

        originalWidth = width;
        originalHeight = width;

        // 建立 windowRoot（系统窗口的 content 容器）
        windowRoot = new FrameLayout(this);
        // The root shrinks while floatView keeps its full layout size and only its scale changes;
        // clipping stops any part that extends past the root from being drawn.
        windowRoot.setClipChildren(true);
        windowRoot.setClipToPadding(true);

        // 把 floatView 放到 windowRoot 内部（不要在 windowRoot 上使用 scaleX/scaleY）
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(width, width, Gravity.START | Gravity.TOP);
        // floatView keeps the full side length as its layout size at every scale; only setScaleX/Y
        // makes it look smaller.
        floatView.setLayoutParams(contentLp);
        // 保持左上角为内容基准，scale 时以左上为中心更直观（但真正的触摸矩阵由 windowRoot LayoutParams 控制）
        floatView.setPivotX(0f);
        floatView.setPivotY(0f);

        windowRoot.addView(floatView);

        // 给 windowRoot 绑定触摸监听（拖动/双击/单击）
        windowRoot.setOnTouchListener(new TouchImpl());

        // 读取系统属性，判断是否应该显示
        isAdded = SystemProperties.getInt("persist.carfloat.show", 255) == 1;
        Log.d("speed", "FloatBtn Receive isAdded = " + isAdded);
        // The window is shown at start only when the system property equals 1. Any other value,
        // including the default 255 when the property is unset, leaves it detached until a "show"
        // broadcast arrives.
        if (isAdded) {
            try {
                // 将 windowRoot 添加到 WindowManager
                windowManager.addView(windowRoot, params);
                isAdded = true;
            } catch (Exception e) {
                // Not on screen, so a later "show" tries the add again.
                isAdded = false;
                e.printStackTrace();
            }
        }
    }

    // 安全移动窗口并更新
    private void moveToSafely(int x, int y) {
        // Drag calls this on every move without clamping; clamping happens once, on release. A
        // failed update is only logged, and params still holds the new position.
        params.x = x;
        params.y = y;
        try {
            windowManager.updateViewLayout(windowRoot, params);
        } catch (Exception e) {
            Log.w(TAG, "updateViewLayout failed", e);
        }
    }

    // 尽量使用系统 display size 来 clamp（父 view 在 system overlay 下可能为 0）
    private void clampIntoBounds() {
        // Clamps against the display size in pixels. Example: on a 1920 px wide screen with a 200
        // px window, maxX is 1720, so x=1800 becomes 1720 and x=-30 becomes 0. A window wider than
        // the screen gets max 0 and is pinned at 0.
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;

        int maxX = Math.max(0, screenW - params.width);
        int maxY = Math.max(0, screenH - params.height);

        int newX = Math.min(Math.max(params.x, 0), maxX);
        int newY = Math.min(Math.max(params.y, 0), maxY);

        // updateViewLayout is called only when a coordinate actually changed.
        if (newX != params.x || newY != params.y) {
            params.x = newX;
            params.y = newY;
            try {
                windowManager.updateViewLayout(windowRoot, params);
            } catch (Exception e) {
                Log.w(TAG, "clamp updateViewLayout failed", e);
            }
        }
    }

    /**
     * Cancelling the running animator prevents two animators from writing params at once.
     */
    private void ensureAnimatorCanceled() {
        if (resizeAnimator != null && resizeAnimator.isRunning()) {
            resizeAnimator.cancel();
        }
    }

    /**
     * Flips the target and animates from the window's actual current scale, so a double tap during
     * an animation reverses from wherever the window is. Example: original 200, shrinking from
     * scale 1 to 0.4; at f=0.5, s=0.7, the window side is 140 and floatView is scaled 0.7.
     */
    private void toggleScale() {
        // 切换状态（先切换以便记录和日志一致）
        isScaled = !isScaled;
        final float endScale = isScaled ? SCALE_RATIO : 1.0f;
        // Read from params.width rather than isScaled, so an interrupted animation resumes from
        // its real size.
        final float startScale = getCurrentScale();
        final int startWidth = params.width;
        // targetWidth is only logged; the update listener computes each size itself.
        final int targetWidth = Math.max(1, (int) (originalWidth * endScale));

        Log.d("scale", "toggleScale -> isScaled=" + isScaled + " startScale=" + startScale + " endScale=" + endScale + " startW=" + startWidth + " targetW=" + targetWidth);

        ensureAnimatorCanceled();

        resizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        resizeAnimator.setDuration(200L);
        resizeAnimator.setInterpolator(new DecelerateInterpolator());
        resizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                float s = startScale + (endScale - startScale) * f;
                // 动画期间用 round，提高精度
                params.width = Math.max(1, Math.round(originalWidth * s));
                params.height = params.width;
                try {
                    // 更新系统窗口（windowRoot）测量大小
                    windowManager.updateViewLayout(windowRoot, params);
                } catch (Exception e) {
                    Log.w(TAG, "scale updateViewLayout failed", e);
                }
                // 仅缩放 floatView（而不是 windowRoot）
                floatView.setScaleX(s);
                floatView.setScaleY(s);
            }
        });
        resizeAnimator.start();

        // 动画结束后确认落在屏幕内
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 220 ms after start, just after the 200 ms animation ends, so it clamps the
                // final size. Growing near the right or bottom edge can push the window past the
                // screen, and this pulls it back.
                clampIntoBounds();
            }
        }, 220L);
    }

    // 返回当前 scale（相对于 originalWidth）
    private float getCurrentScale() {
        // originalWidth is 0 only before createFloatView sets it; in that case 1 is returned.
        if (originalWidth > 0) {
            // The ratio is limited to the range 0.01 to 1; for example, width 80 of 200 gives 0.4.
            float s = (float) params.width / (float) originalWidth;
            // 防止浮点误差
            return Math.max(0.01f, Math.min(1f, s));
        } else {
            return 1f;
        }
    }

    /**
     * Null texts and image id 0 leave the current values, so a sender can update one field alone.
     */
    public void updateContent(String text1, String text2, int imageResId) {
        if (textSpeed1 != null && text1 != null) {
            textSpeed1.setText(text1);
        }
        if (textSpeed2 != null && text2 != null) {
            textSpeed2.setText(text2);
        }
        if (imageDW != null && imageResId != 0) {
            imageDW.setImageResource(imageResId);
        }
    }

    /**
     * Does nothing if the root is already attached; a failed add leaves isAdded false, so a later
     * show tries again.
     */
    public void showFloatView() {
        Log.d("send", "** 00 showFloatView ** isAdded = " + isAdded);
        if (windowRoot != null && windowManager != null) {
            Log.d("send", "** 11 showFloatView ** ");
            if (!isAdded) {
                try {
                    windowManager.addView(windowRoot, params);
                    isAdded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isAdded becomes false even if removeView throws, so the next show attempts a fresh add.
     */
    public void hideFloatView() {
        Log.d("send", "** 00 hideFloatView ** isAdded = " + isAdded);
        if (windowRoot != null && windowManager != null) {
            Log.d("send", "** 11 hideFloatView ** ");
            if (isAdded) {
                try {
                    windowManager.removeView(windowRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isAdded = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks and the animator are stopped first, so none of them touches params or
        // the window after it is removed.
        super.onDestroy();
        // 清理动画/状态
        mainHandler.removeCallbacksAndMessages(null);
        if (resizeAnimator != null) {
            resizeAnimator.cancel();
            resizeAnimator = null;
        }
        // 安全移除 WindowManager 中的视图
        if (windowRoot != null && windowManager != null && isAdded) {
            // Removal is attempted only when the root is attached, and isAdded is cleared whether
            // or not it succeeds.
            try {
                windowManager.removeView(windowRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAdded = false;
        }
        // 注销广播
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Log.w(TAG, "unregisterReceiver failed", e);
        }
    }

    /**
     * Tells drags from taps. Moving past the touch slop starts a drag that follows the finger from
     * the position captured at ACTION_DOWN. A release without a drag is a tap, and two short taps
     * within DOUBLE_TAP_TIMEOUT toggle the scale.
     */
    private class TouchImpl implements View.OnTouchListener {
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private boolean isDragging = false;
        private final int touchSlop; // 触发拖动的阈值
        private long downTime = 0;

        public TouchImpl() {
            ViewConfiguration vc = ViewConfiguration.get(FloatSpeedService.this);
            touchSlop = vc.getScaledTouchSlop();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = params.x;
                    initialY = params.y;
                    // Raw screen coordinates are used because the window moves during a drag,
                    // which would shift coordinates measured relative to the view.
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    isDragging = false;
                    downTime = System.currentTimeMillis();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - initialTouchX;
                    float dy = event.getRawY() - initialTouchY;

                    // Nothing moves until the finger passes touchSlop on either axis, so jitter
                    // during a tap leaves the window in place.
                    if (!isDragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        isDragging = true;
                        // 一旦进入拖动，取消单击/双击计时
                        lastTapTime = 0L;
                        mainHandler.removeCallbacks(singleTapReset);
                    }

                    if (isDragging) {
                        // The offset is added to the position captured at down rather than
                        // accumulated per event, so rounding does not drift. Example: start x=0
                        // and a finger moved 35.7 px right give x=35.
                        int newX = (int) (initialX + dx);
                        int newY = (int) (initialY + dy);
                        moveToSafely(newX, newY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so a cancelled short press can still count as a tap.
                case MotionEvent.ACTION_CANCEL:
                    boolean wasDragging = isDragging;
                    isDragging = false;
                    // 按下到抬起的总时间，短按才视为单击/双击
                    long now = System.currentTimeMillis();
                    // Only presses of 300 ms or less without a drag count as taps; longer presses
                    // clear any pending first tap instead.
                    long pressDuration = now - downTime;

                    if (wasDragging) {
                        // 拖动结束，确保在屏幕内
                        clampIntoBounds();
                    } else {
                        // 仅在短按（<长压阈值）时处理单击/双击
                        if (pressDuration > 300) {
                            // 长按不触发单/双击逻辑
                            lastTapTime = 0L;
                        } else {
                            // 处理单击/双击
                            if (lastTapTime != 0L && (now - lastTapTime) < DOUBLE_TAP_TIMEOUT) {
                                // 双击：切换缩放
                                lastTapTime = 0L;
                                // Second tap: the reset is cancelled and the pair is used up, so a
                                // third quick tap starts a new pair.
                                mainHandler.removeCallbacks(singleTapReset);
                                toggleScale();
                            } else {
                                // 第一次单击，启动等待双击的计时
                                lastTapTime = now;
                                mainHandler.removeCallbacks(singleTapReset);
                                // If no second tap arrives within 300 ms, singleTapReset clears
                                // lastTapTime; a lone tap has no other effect.
                                mainHandler.postDelayed(singleTapReset, DOUBLE_TAP_TIMEOUT);
                            }
                        }
                    }
                    return true;
            }
            // Other actions, such as a second pointer going down, are not consumed.
            return false;
        }
    }
}
