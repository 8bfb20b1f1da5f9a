package com.jalrolix.maps.eventdetector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.jalrolix.maps.util.MapConfig;

/**
 * Nhận biết chạm hai ngón: hai ngón đặt xuống rồi nhấc lên trong thời gian chạm (TAP_TIMEOUT) mà
 * không di chuyển hay co giãn là một lần chạm; giữ hai ngón quá thời gian nhấn giữ là một lần chạm
 * giữ.
 */
public class TwoFingerTapDetector {

	public interface OnTwoFingerListener {
		boolean onTwoFingerTap(TwoFingerTapDetector gestureDetector);
		boolean onTwoFingerLongTap(TwoFingerTapDetector gestureDetector);
	}

	private final OnTwoFingerListener mListener;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTracking = false;
	private long mDownTime = 0;
	private float mStartX0, mStartY0, mStartX1, mStartY1;

	private final Runnable mLongTap = new Runnable() {
		@Override
		public void run() {
			if (mTracking) {
				mTracking = false;
				mListener.onTwoFingerLongTap(TwoFingerTapDetector.this);
			}
		}
	};

	public TwoFingerTapDetector(Context context, OnTwoFingerListener listener) {
		mListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mTracking = true;
				mDownTime = event.getEventTime();
				mStartX0 = event.getX(0);
				mStartY0 = event.getY(0);
				mStartX1 = event.getX(1);
				mStartY1 = event.getY(1);
				mHandler.postDelayed(mLongTap, ViewConfiguration.getLongPressTimeout());
			} else {
				cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && event.getPointerCount() >= 2
					&& (Math.hypot(event.getX(0) - mStartX0, event.getY(0) - mStartY0) > mTouchSlop
					|| Math.hypot(event.getX(1) - mStartX1, event.getY(1) - mStartY1) > mTouchSlop)) {
				cancel();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mTracking) {
				boolean quick = event.getEventTime() - mDownTime <= ViewConfiguration.getTapTimeout();
				cancel();
				if (quick) {
					return mListener.onTwoFingerTap(this);
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
		}
		return false;
	}

	/**
	 * Hai ngón đang co giãn thì không còn là một lần chạm
	 */
	public void onScale(ScaleGestureDetector detector) {
		if (mTracking && Math.abs(1 - detector.getScaleFactor()) > MapConfig.SCALE_FACTOR_CHECK) {
			cancel();
		}
	}

	private void cancel() {
		mTracking = false;
		mHandler.removeCallbacks(mLongTap);
	}
}
