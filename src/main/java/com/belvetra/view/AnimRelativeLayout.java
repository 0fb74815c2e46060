/*
 * Runs entry and exit animations for the children: the entry animation slides each child from a
 * gathered point to the left/top it had when positions were captured, and the exit animation
 * slides it back. onGlobalLayout starts the entry animation whenever a layout pass reports a new
 * size, and clears the stored positions first. Each start cancels the sets still in mAnimatorSets,
 * so only the newest batch moves the children. Exit ends and cancels are posted to mHandler 30 ms
 * later, where a cancel stops the next end from reaching OnOutAnimLisenter.
 */
package com.belvetra.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.belvetra.screenbutton.TheApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AnimRelativeLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
	
	private static final String TAG = "AnimRelativeLayout";
	// 动画持续时间
	public static int ANIM_DURATION = 100;

	/**
	 * One set per child from the latest entry or exit animation; every start cancels and replaces
	 * them.
	 */
	private List<AnimatorSet> mAnimatorSets = new ArrayList<AnimatorSet>();
	/**
	 * Keyed by child index: [0],[1] are the laid-out left/top where the entry animation ends, and
	 * [2],[3] are the gathered x/y where it starts and the exit animation ends.
	 */
	private HashMap<Integer, int[]> views = new HashMap<Integer, int[]>();
	/**
	 * Only the first entry animation moves the children to the gathered point before sliding them
	 * in.
	 */
	private boolean isFirst = true;
	private boolean toBeOut = false;
	/**
	 * Set by OUT_ANIM_CANCEL and cleared by the OUT_ANIM_END that follows, so one cancel swallows
	 * one end.
	 */
	private boolean isOutAnimCancel = false;
	
	private OnOutAnimLisenter mOnOutAnimLisenter = null;
	private OnAttacheLisenter mAttacheLisenter = null;
	/**
	 * Size from the last triggering layout pass. Each exit end sets it to zero, so the next pass
	 * replays the entry animation even at an unchanged size.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
		
	/**
	 * 退出动画停止监听者
	 */
	public interface OnOutAnimLisenter {
		/**
		 * 动画停止
		 */
		void onOutAnimEnd();
	}
	
	/**
	 * view被添加到窗口监听者
	 */
	public interface OnAttacheLisenter {
		/**
		 * view被添加到窗口
		 */
		void onAttache();
	}
	
	private static final int OUT_ANIM_END = 10001;
	private static final int OUT_ANIM_CANCEL = 10002;
	private Handler mHandler = new Handler(){
    		
    		public void handleMessage(Message msg) {
    			
    			switch (msg.what) {
    			case OUT_ANIM_END:
    				// Animator calls onAnimationEnd after onAnimationCancel, and both messages get
    				// the same 30 ms delay with the cancel queued first. The flag is therefore set
    				// when this end arrives, and an interrupted exit never reports completion.
    				if (isOutAnimCancel) {
    					// 刷新动画设置为未结束
    					isOutAnimCancel = false;
    					break;
    				}
    				if (mOnOutAnimLisenter != null)
    				mOnOutAnimLisenter.onOutAnimEnd();
    				break;
    			case OUT_ANIM_CANCEL:
    				if (!isOutAnimCancel) {
    					// 刷新动画设置为已停止
    					isOutAnimCancel = true;
    					
    				}
    				break;
    			}
    			super.handleMessage(msg);
    		}	
    }; 
	/**
	 * 构造方法
	 * @param context
	 * */
	public AnimRelativeLayout(Context context) {
		super(context);
		
		init();
	}

	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 * */
	public AnimRelativeLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		init();
	}

	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * */
	public AnimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	/**
	 * 初始化工作
	 * */
	private void init() {
		
		mAnimatorSets.clear();
		views.clear();
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	       // Registering a listener makes the layout clickable, so taps on its empty area stop
	       // here.
	       setOnClickListener(this);
	}

	@Override
	public void onGlobalLayout() {
		
		int width = getWidth();
		int height = getHeight();
		// Example: mWidth 0 and a pass at 800x480 triggers. A later pass at 800x480 does not, and
		// neither does a pass with width 0 and an unchanged height.
		if ((width > 0 && width != mWidth) || (height > 0 && height != mHeight)) {
			// A new size gives the children new positions, so they are captured again.
			views.clear();
			startInAnim(isFirst);
			isFirst = false;
			// Stored after startInAnim, whose cancelling of an out-animation resets both sizes.
			mWidth = width;
			mHeight = height;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		if (mAttacheLisenter != null) {
			mAttacheLisenter.onAttache();
		}
		super.onAttachedToWindow();
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}

	/**
	 * 播放进入动画
	 * 
	 * @param first
	 *            是否是第一次播放动画
	 * */
	public void startInAnim(boolean first) {

		// Cancelling an exit set here fires its cancel and end callbacks. That zeroes
		// mWidth/mHeight and queues the two handler messages.
		if (mAnimatorSets.size() > 0) {
			
			Iterator<AnimatorSet> iterator = mAnimatorSets.iterator();
			while (iterator.hasNext()) {
				AnimatorSet animatorSet =  iterator.next();
				if (animatorSet.isRunning()) {
					animatorSet.cancel();
				}
			}
			mAnimatorSets.clear();
		}

		int count = getChildCount();
		// Positions are captured again when the child count changes, and after onGlobalLayout has
		// cleared them for a new size.
		boolean initView = views.size() != count;
		if (initView) {
			views.clear();
		}

		for (int i = 0; i < count; ++i) {
			View v = getChildAt(i);
			if (initView) {
				int[] from = new int[4];
				from[0] = v.getLeft();
				from[1] = v.getTop();
				// When TheApplication.isPilotcar is set, the gathered point comes from
				// JFloatLayout's static layoutWidth and half its layoutHeight instead of the
				// centre.
				if (TheApplication.isPilotcar) {
					from[2] = JFloatLayout.layoutWidth ;
					from[3] = JFloatLayout.layoutHeight / 2 ;
				} else {
					// Centres the child, e.g. a layout 800 wide, a child 100 wide and paddingLeft
					// 10 give (800-100)/2-10 = 340.
					from[2] = (getWidth() - v.getWidth()) / 2 - v.getPaddingLeft();
					from[3] = (getHeight() - v.getHeight()) / 2 - v.getPaddingTop();
				}
				Log.d("anim", " ** anim from[0] ="+from[0]+"from[1]"+ from[1]+"from[2]"+ from[2]+"from[3]"+ from[3]);
				views.put(i, from);
			}
			// Later runs start each child from wherever it currently is, such as part way through
			// an interrupted exit.
			if (first) {
				v.setX(views.get(i)[2]);
				v.setY(views.get(i)[3]);
				v.setVisibility(View.VISIBLE);
			}
		
			AnimatorSet as = new AnimatorSet();
			mAnimatorSets.add(as);
			// With one value, ofFloat animates from the property's current value to that value.
			as.playTogether(ObjectAnimator.ofFloat(v, "x", views.get(i)[0]),
					ObjectAnimator.ofFloat(v, "y", views.get(i)[1]));
			as.setDuration(ANIM_DURATION);
			as.start();
		}
		// toBeOutAnim reports true until the next exit animation starts.
		toBeOut = true;
	}

	/**
	 * 播放退出动画
	 * */
	public void startOutAnim() {

		if (mAnimatorSets.size() > 0) {
			
			Iterator<AnimatorSet> iterator = mAnimatorSets.iterator();
			while (iterator.hasNext()) {
				AnimatorSet animatorSet =  iterator.next();
				if (animatorSet.isRunning()) {
					animatorSet.cancel();
				}
			}
			mAnimatorSets.clear();
		}

		int count = getChildCount();

		for (int i = 0; i < count; ++i) {
			
			View v = getChildAt(i);
			// The set is registered before the checks, so an early return still leaves it in
			// mAnimatorSets for the next cancel.
			AnimatorSet as = new AnimatorSet();
			mAnimatorSets.add(as);
			if (views == null) {
				return;
			}
			if (views != null && views.size() < i) {
				return;
			}
			// A child with no stored position gets a set with no animators.
			if (views.get(i) != null && views.get(i).length > 3) {
				as.playTogether(ObjectAnimator.ofFloat(v, "x", views.get(i)[2]),
						ObjectAnimator.ofFloat(v, "y", views.get(i)[3]));
			}
			as.setDuration(ANIM_DURATION);
			as.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					
					if (mHandler != null) {
						// Removing the pending end before posting merges the per-child ends. Sets
						// that finish within 30 ms of one another give one listener call.
						mHandler.removeMessages(OUT_ANIM_END);
						mHandler.sendEmptyMessageDelayed(OUT_ANIM_END, 30);
						// 下次进入时重新初始化ViewTree大小
						mWidth = 0;
						mHeight = 0;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
					if (mHandler != null) {
						// Queued ahead of the end message that the same cancel triggers.
						mHandler.removeMessages(OUT_ANIM_CANCEL);
						mHandler.sendEmptyMessageDelayed(OUT_ANIM_CANCEL, 30);
					}
				}
			});
			
			as.start();
		}
		toBeOut = false;
	}
	
	/** 
	 * 是否需要运行退出动画
	 * @return true是 false否
	 * */
	public boolean toBeOutAnim() {
		return toBeOut;
	}
	
	/**
	 * 设置退出动画停止监听者
	 * @param lisenter 退出动画停止监听者
	 * */
	public void setOnOutAnimLisenter(OnOutAnimLisenter lisenter) {
		mOnOutAnimLisenter = lisenter;
	}
	
	/**
	 * 设置被添加到窗口监听者
	 * @param lisenter 被添加到窗口监听者
	 * */
	public void setOnAttache(OnAttacheLisenter lisenter) {
		mAttacheLisenter = lisenter;
	}

	@Override
	public void onClick(View arg0) {		
		
	}
}
