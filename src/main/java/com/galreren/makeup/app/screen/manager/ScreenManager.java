package com.galreren.makeup.app.screen.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;

/**
 * Manage screen
 * 
 */
public class ScreenManager {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = ScreenManager.class.getSimpleName();

	/**
	 * Single ton
	 */
	private static class SingletonHolder {
		/**
		 * Holder idiom: the instance is created on the first getInstance() call, and JVM class
		 * initialisation makes that creation thread-safe.
		 */
		public static final ScreenManager INSTANCE = new ScreenManager();
	}

	/**
	 * @return Single ton instance
	 */
	public static ScreenManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * finish current screen
	 * 
	 * @param pNewsTabActivity
	 *            activity
	 * @param pBundle
	 *            data sent back to pre-screen
	 */
	public void finishScreen(BaseFragmentActivity pNewsTabActivity,
			Bundle pBundle) {
		// The result is stored before popping, so it is in place when the previous screen's
		// onResume reads it.
		pNewsTabActivity.setDataResult(pBundle);
		FragmentManager fragmentManager = pNewsTabActivity
				.getSupportFragmentManager();
		fragmentManager.popBackStack();
	}

	/**
	 * Change screen with animation. check if pClassTyp is in stack or not
	 * 
	 * @param pNewsTabActivity
	 *            activity
	 * @param pClassType
	 *            the Class of inheriting screen
	 * @param pSwitchScreenAnimation
	 *            animation of switching screen
	 * @param pBundle
	 *            data sent to new screen
	 */
	public void switchScreen(BaseFragmentActivity pNewsTabActivity,
			Class<? extends BaseScreen> pClassType,
			BaseScreen.SwitchScreenAnimation pSwitchScreenAnimation,
			Bundle pBundle) {
		FragmentManager fragmentManager = pNewsTabActivity
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ScreenBackStack stackTag = pNewsTabActivity.getStack();
		// The simple class name is the tag. Switching to a class already in the stack returns to
		// it instead of creating another instance.
		String tag = pClassType.getSimpleName();
		// get current tag from backstack
		Integer id = stackTag.getIdByTag(tag);
		// Set in both branches. A new screen gets the Bundle as arguments and through onNewData,
		// while a returning screen gets it only through onNewData.
		pNewsTabActivity.setNewData(pBundle);
		if (id != null) {
			// Pops inclusively to the stored id, which is the commit id plus one. With sequential
			// ids, this removes the entries above the target screen and leaves the target on top.
			fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// Every screen is a fragment
			BaseScreen newScreen = null;
			try {
				// Requires the screen class to have a public no-argument constructor.
				newScreen = pClassType.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// A null animation keeps the default transition.
			if (pSwitchScreenAnimation != null) {
				fragmentTransaction.setCustomAnimations(
						pSwitchScreenAnimation.getEnterAnimation(),
						pSwitchScreenAnimation.getExitAnimation(),
						pSwitchScreenAnimation.getPopEnterAnimation(),
						pSwitchScreenAnimation.getPopExitAnimation());
			}
			newScreen.setArguments(pBundle);
			// Use replace not add
			fragmentTransaction.replace(pNewsTabActivity.getViewContainer()
					.getId(), newScreen);
			// The tag also names the FragmentManager back-stack entry.
			fragmentTransaction.addToBackStack(tag);
			// commit only schedules the transaction. Because addToBackStack was called, the
			// returned id identifies this back-stack entry.
			int idScreen = fragmentTransaction.commit();
			// Pushed right after commit, so the tag stack follows the FragmentManager's back
			// stack.
			stackTag.push(idScreen, tag);
		}
	}

	/**
	 * change screen less animation. check if pClassTyp is in stack or not
	 * 
	 * @param pNewsTabActivity
	 *            activity
	 * @param pClassType
	 *            the Class of inheriting screen
	 * @param pBundle
	 *            data sent to new screen
	 */
	public void switchScreenNoAnimate(BaseFragmentActivity pNewsTabActivity,
			Class<? extends BaseScreen> pClassType, Bundle pBundle) {
		// Same steps as switchScreen, but without custom animations.
		FragmentManager fragmentManager = pNewsTabActivity
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ScreenBackStack stackTag = pNewsTabActivity.getStack();
		String tag = pClassType.getSimpleName();
		// get current tag from backstack
		Integer id = stackTag.getIdByTag(tag);
		pNewsTabActivity.setNewData(pBundle);
		if (id != null) {
			fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// Every screen is a fragment
			BaseScreen newScreen = null;
			try {
				newScreen = pClassType.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			newScreen.setArguments(pBundle);
			// Use replace not add
			fragmentTransaction.replace(pNewsTabActivity.getViewContainer()
					.getId(), newScreen);
			fragmentTransaction.addToBackStack(tag);
			int idScreen = fragmentTransaction.commit();
			stackTag.push(idScreen, tag);
		}
	}

	/**
	 * Add screen to current screen
	 * 
	 * @param pNewsTabActivity
	 *            activity
	 * @param pClassType
	 *            the Class of inheriting screen
	 */
	public void addScreen(BaseFragmentActivity pNewsTabActivity,
			Class<? extends BaseScreen> pClassType) {
		addScreen(pNewsTabActivity, pClassType, null);
	}

	/**
	 * Add screen to current screen
	 * @param pNewsTabActivity
	 *            activity
	 * @param pClassType
	 *            the Class of inheriting screen
	 * @param pBundle
	 *            data sent to new screen
	 */
	public void addScreen(BaseFragmentActivity pNewsTabActivity,
			Class<? extends BaseScreen> pClassType, Bundle pBundle) {
		FragmentManager fragmentManager = pNewsTabActivity
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		BaseScreen newScreen = null;
		try {
			newScreen = pClassType.newInstance();
			newScreen.setArguments(pBundle);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Use replace not add
		fragmentTransaction.replace(pNewsTabActivity.getViewContainer().getId(),
				newScreen);
		// With no addToBackStack, commit returns a negative id. The back key cannot undo this
		// replace.
		int idScreen = fragmentTransaction.commit();
		String tag = pClassType.getSimpleName();
		pNewsTabActivity.getStack().push(idScreen, tag);
	}
}
