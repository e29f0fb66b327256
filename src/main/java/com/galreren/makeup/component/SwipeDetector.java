/*
 * ACTION_DOWN stores the start point and clears the result. Each later MOVE and UP event measures
 * from that point, so a swipe is only found within a gesture whose DOWN this listener saw.
 */
package com.galreren.makeup.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records whether the last gesture was a horizontal swipe, left to right (LR)
 * or right to left (RL). It never consumes events, so the list still scrolls and the item click
 * that follows the gesture can read mSwipeDetected.
 */
public class SwipeDetector implements View.OnTouchListener {

	public static enum Action {
		LR, // Left to right
		RL, // Right to left
		None // No swipe
	}

	/**
	 * The distance is in pixels, because MotionEvent coordinates are pixels; 100 px is therefore a
	 * shorter physical swipe on a denser screen.
	 */
	private static final int HORIZONTAL_MIN_DISTANCE = 100;

	private float downX, downY;
	/**
	 * Public, so callers can read or reset the result directly; swipeDetected() is the same test
	 * as comparing this field with None.
	 */
	public Action mSwipeDetected = Action.None;

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Clearing the result here keeps a tap that follows a swipe from being reported as
			// another swipe.
			mSwipeDetected = Action.None;
			return false;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			// A swipe is a horizontal move longer than the minimum and longer than the vertical
			// one. Once found it is kept until the next ACTION_DOWN.
			if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
				// Example: the finger goes down at x 300 and up at x 150, with y moved by 40. That
				// gives deltaX -150, which is past 100 and larger than 40, so the result is RL.
				if (deltaX > 0) {
					mSwipeDetected = Action.LR;
				} else {
					mSwipeDetected = Action.RL;
				}
			}
			return false;
		}
		// Other actions, such as ACTION_CANCEL, leave the result as it was.
		return false;
	}
}
