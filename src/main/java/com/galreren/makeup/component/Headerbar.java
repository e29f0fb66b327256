/*
 * A header bar that inflates headerbar_layout into itself and sends clicks on four image buttons
 * (left, right, among, share) to optional listeners, one per button. Both constructors run init,
 * which finds the child views, applies the Prism typeface to the title, registers this object as
 * the click listener of the four images, and adds the inflated root. The getters expose the child
 * views, and the other setters change icons, title, visibility and enabled state.
 */
package com.galreren.makeup.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelio.R;

public class Headerbar extends LinearLayout implements View.OnClickListener {
	/**
	 * Stored before init runs, because init inflates the layout and loads the font through this
	 * context.
	 */
	private Context mContext;
	private LinearLayout vRoot;
	private Typeface prism;
	private LinearLayout llParent;
	private ImageView imgLeft;
	private View viewRight;
	private ImageView imgRight;
	private ImageView imgAmong;
	private ImageView imgShare;
	private TextView txtTitle;

	public ImageView getImgRight() {
		return imgRight;
	}

	/**
	 * Replaces only the stored reference. The inflated view stays in the layout with its click
	 * listener, while setImgRightIcon and setVisibleRightImage then act on the new object.
	 */
	public void setImgRight(ImageView imgRight) {
		this.imgRight = imgRight;
	}

	public ImageView getImgAmong() {
		return imgAmong;
	}

	public ImageView getImgShare() {
		return imgShare;
	}

	public void setImgAmong(ImageView imgAmong) {
		this.imgAmong = imgAmong;
	}

	/**
	 * Each listener is null until its setter is called. onClick skips a null listener, so that
	 * button's clicks then do nothing.
	 */
	private IheaderLeftButtonListener leftButtonListener;
	private IheaderRightButtonListener rightButtonListener;
	private IheaderAmongButtonListener amongButtonListener;
	private IheaderShareButtonListener shareButttonListener;

	public Headerbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public Headerbar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// Inflated with a null parent, so the root gets the MATCH_PARENT width and WRAP_CONTENT
		// height given to addView at the end of init.
		vRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.headerbar_layout, null);
		// The font is loaded from assets on every construction. A missing asset makes
		// createFromAsset throw, so the view fails while it is being created.
		prism = Typeface.createFromAsset(mContext.getAssets(),
				"Prism/Prism-Regular.otf");
		llParent = (LinearLayout) vRoot.findViewById(R.id.llParent);
		imgLeft = (ImageView) vRoot.findViewById(R.id.imgLeft);
		imgRight = (ImageView) vRoot.findViewById(R.id.imgRight);
		imgAmong = (ImageView) vRoot.findViewById(R.id.imgAmong);
		imgShare = (ImageView) vRoot.findViewById(R.id.imgShare);
		txtTitle = (TextView) vRoot.findViewById(R.id.txtTitle);
		// viewRight is only looked up and returned; it gets no click listener.
		viewRight = vRoot.findViewById(R.id.viewRight);
		
		txtTitle.setTypeface(prism);

		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgAmong.setOnClickListener(this);
		imgShare.setOnClickListener(this);

		this.addView(vRoot, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	

	public View getViewRight() {
		return viewRight;
	}

	public void setViewRight(View viewRight) {
		this.viewRight = viewRight;
	}

	public void setTitle(String title) {
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}

	public void setEnableAmongBtn(boolean enabled) {
		imgAmong.setEnabled(enabled);
	}

	public void setImgLeftIcon(int resourceId) {
		if (imgLeft != null) {
			imgLeft.setImageResource(resourceId);
		}
	}
	public void setImgRightIcon(int resourceId) {
		if (imgRight != null) {
			imgRight.setImageResource(resourceId);
		}
	}

	public void setImageAmongIcon(int resourceId) {
		if (imgAmong != null) {
			imgAmong.setImageResource(resourceId);
		}
	}

	/**
	 * Left and right are hidden with GONE, which frees their space. The among and share setters
	 * below use INVISIBLE, which keeps their space.
	 */
	public void setVisibleLeftImage(boolean visible) {
		if (visible) {
			imgLeft.setVisibility(VISIBLE);
		} else {
			imgLeft.setVisibility(GONE);
		}
	}

	public void setVisibleRightImage(boolean visible) {
		if (visible) {
			imgRight.setVisibility(VISIBLE);
		} else {
			imgRight.setVisibility(GONE);
		}
	}

	public void setvisibleAmongImage(boolean visible) {		
		if (visible) {
			imgAmong.setVisibility(VISIBLE);
		} else {
			imgAmong.setVisibility(INVISIBLE);
		}
	}

	public void setvisibleShareImage(boolean visible) {		
		if (visible) {
			imgShare.setVisibility(VISIBLE);
		} else {
			imgShare.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked child's id. Any id without a case does nothing.
		switch (v.getId()) {
		case R.id.imgLeft:
			if (leftButtonListener != null) {
				leftButtonListener.onLeftButtonClick();
			}
			break;
		case R.id.imgAmong:
			if (amongButtonListener != null) {
				amongButtonListener.onAmongButtonClick();
			}
			break;
		case R.id.imgShare:
			if (shareButttonListener != null) {
				shareButttonListener.onShareButtonClick();
			}
			break;
		case R.id.imgRight:
			if (rightButtonListener != null) {
				rightButtonListener.onRighButtonClick();
			}
			break;
		}

	}

	/**
	 * Each setter replaces the previous listener, and passing null turns that button's callback
	 * off.
	 */
	public void setOnHeaderLeftButtonCllick(IheaderLeftButtonListener _listener) {
		leftButtonListener = _listener;
	}

	public void setOnHeaderRightButtonClick(IheaderRightButtonListener _listener) {
		rightButtonListener = _listener;
	}

	public void setOnHeaderAmongButtonClick(IheaderAmongButtonListener _listener) {
		amongButtonListener = _listener;
	}

	public void setonHeaderShareButtonClick(IheaderShareButtonListener _listener) {
		shareButttonListener = _listener;
	}

	public interface IheaderLeftButtonListener {
		public void onLeftButtonClick();
	}

	public interface IheaderRightButtonListener {
		public void onRighButtonClick();
	}

	public interface IheaderAmongButtonListener {
		public void onAmongButtonClick();
	}

	public interface IheaderShareButtonListener {
		public void onShareButtonClick();
	}
}
