/*
 * A SeekBar that acts as its own listener to adjust either the size or the alpha of the floating
 * screen button. setObjform picks the mode and its scale range. Each progress change is saved into
 * TheApplication.app and, once posted, mapped linearly into that range and passed to
 * TheApplication.mScreenButton. When attached, the bar restores its position from the saved index.
 */
package com.belvetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.belvetra.screenbutton.TheApplication;
import com.belvetra.utils.LogCatUtils;

public class AbjustBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private TheApplication app;
	/**
	 * Stays -1 until setObjform is called. In that state the scale range is 0, and attaching reads
	 * the alpha index.
	 */
	private int mode = -1;
	private static final float MAX_SIZE_SCALE = 1.2f;
	private static final float MIN_SIZE_SCALE = 0.8f;
	private static final float MAX_ALPHA_SCALE = 0.56f;
	private static final float MIN_ALPHA_SCALE = 0.1f;
	private float maxSpan = 0;
	private float minSpan = 0;
	private float span = 0;
	

	public AbjustBar(Context context) {
		super(context);
		init(context);
	}

	public AbjustBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbjustBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		setOnSeekBarChangeListener(this);
	}
	public void setApp(TheApplication app) {
		this.app = app;
	}

	@Override
	protected void onAttachedToWindow() {
		int index = 0;
		LogCatUtils.showString("===========onAttachedToWindow===");
		if (mode == 0) { // size
			LogCatUtils.showString("===========app.BtnSize===" + index);
			index = TheApplication.app.indexSize;

		} else {
			index = TheApplication.app.indexAlpha;
		}
		// When the value differs from the current progress, this triggers onProgressChanged, which
		// reapplies the saved scale to the button.
		setProgress(index);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	public void setObjform(int mode) {
		this.mode = mode;
		if (mode == 0) {// 大小
			maxSpan = MAX_SIZE_SCALE;
			minSpan = MIN_SIZE_SCALE;
		} else if (mode == 1) {
			maxSpan = MAX_ALPHA_SCALE;
			minSpan = MIN_ALPHA_SCALE;
		}
		// With mode 0 this is 1.2-0.8=0.4, and with mode 1 it is 0.56-0.1=0.46. Any other mode
		// leaves both bounds at 0.
		span = maxSpan - minSpan;
		LogCatUtils.showString("==========setobjform====" + span);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		final int index = progress;
		final SeekBar mBar = seekBar;
		LogCatUtils.showString("============progress==" + progress);
		// The store and the button update run later from the view's message queue rather than
		// inside the listener callback.
		post(new Runnable() {
			@Override
			public void run() {
				if (mode == 0) { // size 
					TheApplication.app.indexSize = index;
				} else {
					TheApplication.app.indexAlpha = index;
				}
				updateScreenButton(mBar, index);
			}
		});
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	public void updateScreenButton(SeekBar seekBar, int progress) {
		if (TheApplication.mScreenButton != null) {
			 // The mapping is linear from minSpan at progress 0 to maxSpan at getMax(). For
			 // example, size mode with max 100 and progress 50 gives 0.8 + 50*0.4/100 = 1.0.
			 float scale = minSpan + progress * span / seekBar.getMax();
			LogCatUtils.showString("===========scale==" + scale);
			if (mode == 0) { // size 
				TheApplication.mScreenButton.updateScreenButton(scale, 0);
			} else if (mode == 1) { // alpha
				TheApplication.mScreenButton.updateScreenButton(0, scale);
			}
		}
	}
}
