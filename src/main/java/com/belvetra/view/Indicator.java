/*
 * Draws a row of total dots centred in the view: the current dot uses indicator_lightbar and the
 * rest use indicator_normalbar. A short tap on a dot selects it. Drawing goes to an offscreen
 * bitmap made on the first draw, which is cleared, redrawn and copied to the screen canvas on
 * every onDraw. On release, a touch that moved at most 10 px and lasted under 500 ms has its press
 * point matched to a dot by Findindex. When the target group is an AllApps, that index is passed
 * to its snapToScreen.
 */
package com.belvetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvetra.screenbutton.R;

public class Indicator extends View {

	private static final String TAG = "Indicator";

    /**
     * Made once, at the size of the first draw. mWidth/mHeight are only read then, so later size
     * changes keep that size.
     */
    private Bitmap  mBitmap            = null;    
    private Bitmap  norBitmap          = null;
    private Bitmap  frocBitmap         = null;
	private Canvas  mCanvas            = null;
	
	private ViewGroup group;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Size of one dot, taken from the normal bitmap. The light bitmap is drawn at the same
	 * positions.
	 */
	private int width;
	private int height;
	
    private int total = 3;    //总数量
    private int current  = 0; //当前索引
    private final int space = 5;  //间隔间距
    
    /**
     * Left edge of the first dot and top of every dot, recomputed on each draw so that setTotal
     * recentres the row.
     */
    private int  xindex = 0; //绘制第一个点x坐标
    private int  yindex = 0; //绘制y坐标
    // 按键历史位置    
    private float mLastX;
    private float mLastY;

    /**
     * Use to inflate this View from XML.
     * 
     * @param context
     * @param attrs
     */
    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitIndicator(context);
    }

    /**
     * Use to inflate this View from XML.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitIndicator(context);
    }

    /**
     * @param context
     */
    public Indicator(Context context) {
        super(context);
        InitIndicator(context);
    }
    
    public void InitIndicator(Context context) {
    	Resources res = context.getResources();
    	BitmapDrawable  bitmapd   = (BitmapDrawable)res.getDrawable(R.drawable.indicator_normalbar);
    	norBitmap                 = bitmapd.getBitmap();
    	// A factor of 1 keeps the original size.
    	norBitmap                 = createScaleBitmap(norBitmap, 1f);
    	bitmapd                   = (BitmapDrawable)res.getDrawable(R.drawable.indicator_lightbar);
    	frocBitmap                = bitmapd.getBitmap();
    	frocBitmap                = createScaleBitmap(frocBitmap, 1f);
    	width                     = norBitmap.getWidth();
    	height                    = norBitmap.getHeight();
    	
    	System.out.println("mWidth "+mWidth);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    	
	// This is called when a view is attached to the window.
	@Override 
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	if( mBitmap == null) {
    		mWidth = getWidth();
    		mHeight = getHeight();
    		Log.d("width", " mWidth = "+mWidth + " width = "+width + " total = "+total + " mHeight = "+mHeight + " height = "+height);
    		// The check ignores the gaps: with 20 px dots and total 3 the width only has to reach
    		// 60.
    		if ((mWidth - width*total < 0) || (mHeight < height)) {
    			throw new IllegalStateException("mWidth is not enough! mWidth must be more than " +  width*total  + "or mHeight is not enough! mHeight must be more than " + height);
    		}
    		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        	mCanvas = new Canvas(mBitmap);
    	}
    	// Example: mWidth 200, dot 20 and total 3 give a row of 25*3-5 = 70 and xindex (200-70)/2
    	// = 65, so the dots start at 65, 90 and 115.
    	xindex = (mWidth - ((width+space)*total - space))/2;
    	yindex = (mHeight-height)/2;
    	Drawing(canvas);
        super.onDraw(canvas);
    }
    
    protected void Drawing( Canvas canvas ) {
    	if( total > 0 ) {
    		// Clearing is needed because the same offscreen bitmap is reused, and the old dot
    		// would otherwise stay lit.
    		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    		for(int index = 0; index < total; index++) {
	    		if( index == current ) {
	    			mCanvas.drawBitmap(frocBitmap, xindex+(width+space)*index, yindex, null);
	    		}else {
	    			mCanvas.drawBitmap(norBitmap, xindex+(width+space)*index, yindex, null);
	    		}
    		}
    		canvas.drawBitmap(mBitmap, 0, 0, null);
    	}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e(TAG,"====================");
		boolean isValidate = true;
		// The cast to int drops the fractions before the bounds test.
		float endX = (int) event.getX();
		float endY = (int) event.getY();

		// Accepts only the band from xindex to mWidth-xindex, 65..135 in the example above.
		// Returning false on a down outside it means Android sends no further events from that
		// gesture here.
		if (endX < xindex || endX > mWidth-xindex
			|| endY < 0 || endY > mHeight){
			isValidate = false;
		}
		if( isValidate == true ) {
			final int action = event.getAction();
			final float x = endX;
			final float y = endY;
	
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mLastX = x;
				mLastY = y;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				long downTime = event.getDownTime(); 
				long eventTime = event.getEventTime();
				// Taps are measured from the stored press point, so a gesture whose down fell
				// outside the band uses an older press point.
				if (isCilck(mLastX, mLastY, x, y, downTime, eventTime, 500)) {
					onClick();
				}
			}
			}
		}
		return isValidate;
	}

	@Override   
	public boolean onHoverEvent(MotionEvent event) {     
	    return false;   
	}
	
	//接收当前Layout对象
	public void setTarget( ViewGroup paramTarget ) {
		this.group = paramTarget;
	}
	
	// 设置当前索引
	public void setCurrent( int index ) {
		current = index;
		invalidate();
	}
	// 设置索引总数
	public void setTotal( int count ) {
		total = count;
		// Clamped into 0..total, so a shrink cannot leave current negative.
		current = Math.min(Math.max(0,current),total);
		invalidate();
	}
		
	/**
	 * 判断是否是一次点击
	 */
	public boolean isCilck(float mlastX, float mlastY, float thisX,
			float thisY, long DownTime, long thiseventtime, long longPresstime) {
		float offsetx = Math.abs(mlastX - thisX);
		float offsety = Math.abs(mlastY - thisY);
		// Milliseconds between press and release; equal to or above longPresstime counts as a long
		// press.
		float validtime = thiseventtime - DownTime;

		// 位移不超过10
		if (offsetx > 10 || offsety > 10) {
			return false;
		}

		// 持续时间不超过500毫秒
		if (validtime >= longPresstime) {
			return false;
		}

		return true;
	}

    public void onClick(){
    	// Uses the press point, not the release point, to pick the dot.
    	Findindex(mLastX, mLastY); //当前点击点索引
    	if (group instanceof AllApps) {
			((AllApps)group).snapToScreen(current);
		}
    }
    
	public void Findindex(float x, float y) {
		for(int index = 0; index < total; index++) {	    		
			// Each dot's hit area is its own column over the full height. A tap in a gap matches
			// none and leaves current unchanged.
			Rect mRect = new Rect(xindex+(width+space)*index, 0, xindex+(width+space)*index+width, mHeight);
			if(mRect.contains((int)x, (int)y)){
				if(current != index){
					current = index;
				}
				break;
			}
		}		
		
	}
	
	//对bitmap按照缩放因子进行缩放 createScaleBitmap
    public Bitmap createScaleBitmap(Bitmap bitmap, float size) {
	// Returns bitmap scaled by size on both axes with filtering, e.g. 0.5 turns 40x20 into 20x10.
	Bitmap  bitmapOrg = bitmap;
    int width = bitmapOrg.getWidth();
    int height = bitmapOrg.getHeight();
    Matrix matrix = new Matrix();
    matrix.postScale(size, size);
    bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
	return bitmap;
    }
}
