/*
 * Turns BaseScreen's three view hooks into a fixed screen layout: a Headerbar for the header, a
 * layout resource named by the subclass through getContentViewId for the content, and no footer.
 * It also supplies slide animations that ScreenManager.switchScreen applies when this screen
 * switches to another.
 */
package com.galreren.makeup.app.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelio.R;
import com.galreren.makeup.component.Headerbar;

public abstract class MakeUpScreen extends BaseScreen {
	protected Headerbar mHeaderbar;
	@Override
	protected View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container) {
		// Kept in mHeaderbar so subclasses can set it up once BaseScreen.onCreate has added it to
		// the header container.
		mHeaderbar = new Headerbar(getActivityContext());
		return mHeaderbar;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		// attachToRoot is false because BaseScreen.onCreate adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(getContentViewId(), container, false);
		return contentView;
	}

	@Override
	protected View onCreateFooterView(LayoutInflater inflater,
			ViewGroup container) {
		// Returning null makes BaseScreen skip the footer entirely.
		return null;
	}

	@Override
	protected SwitchScreenAnimation getSwitchScreenAnimation() {
		// A new animation object is built on each call.
		return new SwitchScreenAnimation() {

			@Override
			public int getPopExitAnimation() {
				return R.anim.fragment_slide_right_exit;
			}

			@Override
			public int getPopEnterAnimation() {
				return R.anim.fragment_slide_right_enter;
			}

			@Override
			public int getExitAnimation() {
				return R.anim.fragment_slide_left_exit;
			}

			@Override
			public int getEnterAnimation() {
				return R.anim.fragment_slide_left_enter;
			}
		};
	}
	protected abstract int getContentViewId();
}
