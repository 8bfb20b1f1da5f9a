/*
 * Fades the layout and its children in or out over 300 ms on each visibility change after
 * initAnimationFade. Until then visibility changes are instant.
 */
package com.seldatix.dmshyperion.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * LinearLayout hien / an dan (fade) sau khi goi initAnimationFade
 */
public class AnimationLinearLayout extends LinearLayout {
	private boolean isFade;

	public AnimationLinearLayout(Context context) {
		super(context);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initAnimationFade() {
		isFade = true;
	}

	@Override
	public void setVisibility(int visibility) {
		// No animation plays when the visibility is unchanged. Becoming VISIBLE fades from 0 to 1,
		// and any other new value fades from 1 to 0.
		if (isFade && visibility != getVisibility()) {
			AlphaAnimation anim = visibility == VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			anim.setDuration(300);
			startAnimation(anim);
		}
		super.setVisibility(visibility);
	}
}
