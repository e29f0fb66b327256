/*
 * Plain stand-in for the undergarment sliding-drawer library, not the real one.
 * A FrameLayout that holds a menu layout and the activity's content. The constructor inflates the
 * menu and moves the children of the window's content frame (android.R.id.content) into itself,
 * so the menu's views can be found through the activity at once. reconfigureViewHierarchy puts
 * the drawer back in the content frame and takes in any content added there since; calling it
 * again changes nothing.
 * Opening moves a view sideways by the menu's width (no animation) and calls onDrawerOpened;
 * closing moves it back and calls onDrawerClosed. With SLIDE_TARGET_CONTENT the content slides
 * aside and uncovers the menu behind it; with SLIDE_TARGET_DRAWER the menu slides in over the
 * content. The menu is at most the drawer's width less 60dp, so part of the content stays seen.
 * When the drawer is enabled, a touch on that uncovered content closes an open drawer.
 */
package com.github.belretro.android.libs.undergarment.widgets;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.belretro.android.libs.undergarment.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerGarment extends FrameLayout {
	public static final int SLIDE_TARGET_DRAWER = 0;
	public static final int SLIDE_TARGET_CONTENT = 1;

	public interface IDrawerCallbacks {
		public void onDrawerOpened();

		public void onDrawerClosed();
	}

	private final Activity mActivity;
	private final View mDrawerContent;
	private final FrameLayout mDecorContent;
	private final Drawable mShadow;
	private final int mShadowWidth;
	private final int mPeekWidth;
	private int mSlideTarget = SLIDE_TARGET_DRAWER;
	private boolean mFragmentView;
	private boolean mDrawerEnabled = true;
	private boolean mDrawerOpened;
	private IDrawerCallbacks mDrawerCallbacks;

	public DrawerGarment(Activity activity, int drawerLayout) {
		super(activity);
		mActivity = activity;
		float density = getResources().getDisplayMetrics().density;
		mPeekWidth = (int) (60 * density);
		mShadow = getResources().getDrawable(R.drawable.decor_shadow);
		mShadowWidth = mShadow.getIntrinsicWidth() > 0 ? mShadow.getIntrinsicWidth()
				: (int) (10 * density);

		mDrawerContent = LayoutInflater.from(activity).inflate(drawerLayout, this, false);
		mDrawerContent.setVisibility(View.INVISIBLE);
		mDecorContent = new FrameLayout(activity);
		addView(mDecorContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mDrawerContent);
		setWillNotDraw(false);
		reconfigureViewHierarchy();
	}

	/**
	 * SLIDE_TARGET_DRAWER (the menu slides in over the content) or SLIDE_TARGET_CONTENT (the
	 * content slides aside, the menu lies behind it).
	 */
	public void setSlideTarget(int slideTarget) {
		mSlideTarget = slideTarget;
		bringChildToFront(slideTarget == SLIDE_TARGET_CONTENT ? mDecorContent : mDrawerContent);
		applyOffsets();
	}

	/**
	 * Tells the drawer that the content holds fragments, added later to containers found by id.
	 * The content views stay inside android.R.id.content in either case, so those containers are
	 * found the same way.
	 */
	public void setFragmentView(boolean fragmentView) {
		mFragmentView = fragmentView;
	}

	public void reconfigureViewHierarchy() {
		ViewGroup contentFrame = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (getParent() != null && getParent() != contentFrame) {
			((ViewGroup) getParent()).removeView(this);
		}
		List<View> contentViews = new ArrayList<View>();
		for (int i = 0; i < contentFrame.getChildCount(); i++) {
			View child = contentFrame.getChildAt(i);
			if (child != this) {
				contentViews.add(child);
			}
		}
		for (View child : contentViews) {
			contentFrame.removeView(child);
			mDecorContent.addView(child);
		}
		if (getParent() == null) {
			contentFrame.addView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setDrawerEnabled(boolean enabled) {
		mDrawerEnabled = enabled;
	}

	public void setDrawerCallbacks(IDrawerCallbacks callbacks) {
		mDrawerCallbacks = callbacks;
	}

	public boolean isDrawerOpened() {
		return mDrawerOpened;
	}

	public void toggleDrawer() {
		if (mDrawerOpened) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	public void openDrawer() {
		if (mDrawerOpened) {
			return;
		}
		mDrawerOpened = true;
		applyOffsets();
		if (mDrawerCallbacks != null) {
			mDrawerCallbacks.onDrawerOpened();
		}
	}

	public void closeDrawer() {
		if (!mDrawerOpened) {
			return;
		}
		mDrawerOpened = false;
		applyOffsets();
		if (mDrawerCallbacks != null) {
			mDrawerCallbacks.onDrawerClosed();
		}
	}

	private void applyOffsets() {
		int drawerWidth = mDrawerContent.getMeasuredWidth();
		mDrawerContent.setVisibility(mDrawerOpened ? View.VISIBLE : View.INVISIBLE);
		if (mSlideTarget == SLIDE_TARGET_CONTENT) {
			mDrawerContent.setTranslationX(0);
			mDecorContent.setTranslationX(mDrawerOpened ? drawerWidth : 0);
		} else {
			mDecorContent.setTranslationX(0);
			mDrawerContent.setTranslationX(mDrawerOpened ? 0 : -drawerWidth);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxDrawerWidth = Math.max(0, getMeasuredWidth() - mPeekWidth);
		if (mDrawerContent.getMeasuredWidth() > maxDrawerWidth) {
			mDrawerContent.measure(MeasureSpec.makeMeasureSpec(maxDrawerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mDrawerContent.getMeasuredHeight(),
							MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOffsets();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mDrawerOpened) {
			return;
		}
		// the shadow is drawn where the menu and the content meet, on the lower of the two
		int edge = mDrawerContent.getMeasuredWidth();
		if (mSlideTarget == SLIDE_TARGET_CONTENT) {
			mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadow.draw(canvas);
		} else {
			canvas.save();
			canvas.scale(-1, 1, edge, 0);
			mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadow.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDrawerEnabled && mDrawerOpened && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= mDrawerContent.getMeasuredWidth()) {
			closeDrawer();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
