package com.drabetec.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 扫描线：在父控件内自上而下反复移动
 */
public class ScanLineAnimation {
	private final ImageView mLine;
	private final long mDuration;

	public ScanLineAnimation(ImageView line, long duration) {
		mLine = line;
		mDuration = duration;
	}

	public void startAnimation() {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		anim.setDuration(mDuration);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		mLine.startAnimation(anim);
	}

	public void stopAnimation() {
		mLine.clearAnimation();
	}
}
