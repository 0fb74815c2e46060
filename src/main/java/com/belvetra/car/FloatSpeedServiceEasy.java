/*
 * Shows a square overlay window with two text fields and an image and lets the user drag it,
 * driven by local broadcasts: UPDATE_FLOAT replaces the content, and FLOAT_WINDOW_CONTROL shows or
 * hides the window. onCreate registers the receiver, then createFloatView builds the view and its
 * params and attaches them at once through showFloatView. The inflated view itself is the window
 * root, and isAdded tracks whether it is attached, so repeated show or hide calls do nothing
 * extra. The drag handler and addView share params, so a hidden window reappears where it was last
 * dragged.
 */
package com.belvetra.car;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetra.screenbutton.R;

public class FloatSpeedServiceEasy extends Service {
    private WindowManager windowManager;
    private View floatView;
    private TextView textSpeed1;
    private TextView textSpeed2;
    private ImageView imageDW;
    private WindowManager.LayoutParams params;
    /**
     * True only while floatView is attached; show, hide and onDestroy check it.
     */
    private boolean isAdded  = false;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            Log.d("send", " ** 收到广播  ** intentAction = " + intentAction);
            if (intentAction.equals("UPDATE_FLOAT")) {
                String text1 = intent.getStringExtra("text1");
                String text2 = intent.getStringExtra("text2");
                // imageRes is 0 when missing and is passed on as is.
                int imageRes = intent.getIntExtra("imageRes", 0);
                updateContent(text1, text2, imageRes);
            }else if (intentAction.equals("FLOAT_WINDOW_CONTROL")) {
                String action = intent.getStringExtra("action");
                Log.d("send", " ** 收到广播2   ** action = " + action);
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
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,mFilter);
        Log.d("car"," 11  FloatSpeedService onCreate");
        createFloatView();
    }

    private void createFloatView() {
        Log.d("car"," 11  FloatSpeedService createFloatView");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(this).inflate(R.layout.float_speed_layout, null);
        textSpeed1 = floatView.findViewById(R.id.textSpeed1);
        textSpeed2 = floatView.findViewById(R.id.textSpeed2);
        imageDW = floatView.findViewById(R.id.imageDW);
        // Content shown before any broadcast arrives: "0", "km/h" and the default image.
        textSpeed1.setText("0");
        textSpeed2.setText("km/h");
        imageDW.setImageResource(R.drawable.float_speed_n);

        // 尺寸取自 dimen
        Resources res = getResources();
        // The same dimension is used for width and height, so the window is square; dp1000 is only
        // logged.
        int width = (int) res.getDimension(R.dimen.float_speed_width);
        int dp1000 = (int) res.getDimension(R.dimen.dp_1000);
        Log.d("speed"," 11 FloatBtn Receive width = " + width +" dp1000 = "+dp1000);

        // 设置LayoutParams - 固定使用正方形尺寸
        params = new WindowManager.LayoutParams(
                width, 
                width, 
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        // Anchored at the top-left, so x and y are pixel offsets from that corner; the window
        // starts at (0, 100).
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        // 设置触摸事件 - 需要拦截触摸事件才能移动
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // There is no drag threshold: every move repositions the window, and positions are
                // not clamped to the screen.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The position and raw touch point at down are the reference for every
                        // move, so the window follows the finger's total displacement. Example:
                        // params.x 50 at down and a 20 px move right give x=70.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatView, params);
                        return true;
                }
                // Other actions, including ACTION_UP, are not consumed.
                return false;
            }
        });

        // 直接添加到窗口，不设置可见性
        isAdded = false;
         // isAdded was just cleared, so an add is attempted on every creation, with no property
         // check.
         showFloatView();
    }

    // 公共方法：更新浮窗内容
    public void updateContent(String text1, String text2, int imageResId) {
        // Each field is written whenever its view exists, whatever value arrives.
        if (textSpeed1 != null) {
            textSpeed1.setText(text1);
        }
        if (textSpeed2 != null) {
            textSpeed2.setText(text2);
        }
        if (imageDW != null) {
            imageDW.setImageResource(imageResId);
        }
    }

    public void showFloatView(){
        Log.d("send"," ** 00 showFloatView   ** isAdded = "+ isAdded);
       if(floatView !=null && windowManager != null){
           Log.d("send"," ** 11 showFloatView   ** ");
           if(!isAdded){
               try {
                   // A failed add leaves isAdded false, so a later show tries again.
                   windowManager.addView(floatView, params);
                   isAdded = true;
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       }
    }

    public void hideFloatView(){
        Log.d("send"," ** 00 hideFloatView   ** isAdded = "+ isAdded);
        if(floatView !=null && windowManager != null){
            Log.d("send"," ** 11 hideFloatView   ** ");
            if (isAdded) {
                try {
                    windowManager.removeView(floatView);
                    // If removeView throws, isAdded stays true, so a later hide tries the removal
                    // again.
                    isAdded = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the window only if it is attached, then unregisters the receiver.
        if (floatView != null && isAdded) {
            windowManager.removeView(floatView);
            isAdded = false;
        }
        // 注销广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }
}
