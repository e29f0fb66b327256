package com.galreren.makeup.app.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelio.R;
import com.galreren.makeup.MainActivity;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.manager.ScreenManager;
import com.galreren.makeup.util.CommonUntil;

/**
 * Base fragment for every screen. It builds the header, content and footer once in onCreate and
 * returns that same container view from every onCreateView. Subclasses fill the three parts
 * through the abstract hooks.
 */
public abstract class BaseScreen extends Fragment implements
		FragmentManager.OnBackStackChangedListener, BaseFragmentActivity.IBackKeyListener {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = BaseScreen.class.getSimpleName();
	private View mViewScreenContainer;
	private ViewGroup mHeaderContainer;
	private ViewGroup mContentContainer;
	private ViewGroup mFooterContainer;
	private View mContentView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = 
				CommonUntil.getInstance().getLayoutInflater(getActivityContext());
		// Inflated with no parent so it can be detached and reattached each time the fragment's
		// view is recreated. It lives as long as the fragment, not just one view.
		mViewScreenContainer = inflater.inflate(R.layout.screen_container, null);
		mHeaderContainer = (ViewGroup) mViewScreenContainer.findViewById(R.id.layout_header);
		mContentContainer = (ViewGroup) mViewScreenContainer.findViewById(R.id.layout_content);
		mFooterContainer = (ViewGroup) mViewScreenContainer.findViewById(R.id.layout_footer);
		// The header and footer are built before the content. A null return leaves that container
		// empty.
		View headerView = onCreateHeaderView(inflater, mHeaderContainer);
		if (headerView != null) {
			mHeaderContainer.addView(headerView);
		}
		View footerView = onCreateFooterView(inflater, mFooterContainer);
		if (footerView != null) {
			mFooterContainer.addView(footerView);
		}

		// onCreateScreen runs only when a content view was returned. onAfterCreateScreen runs
		// either way.
		mContentView = onCreateContentView(inflater, mContentContainer);
		if (mContentView != null) {
			mContentContainer.addView(mContentView);
			onCreateScreen(mContentView);
		}
		onAfterCreateScreen();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the fragment comes back from the back stack, the kept container is still attached
		// to its old parent. Adding a view that already has a parent throws IllegalStateException,
		// so it is detached first.
		if(mViewScreenContainer.getParent() != null){
			ViewGroup vg = (ViewGroup)mViewScreenContainer.getParent();
			vg.removeView(mViewScreenContainer);
		}
		return mViewScreenContainer;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Added here and removed in onDestroyView, so the listener exists only while the view
		// does.
		super.getFragmentManager().addOnBackStackChangedListener(this);
		onActivityScreenCreated(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Data set on the activity by finish(Bundle) reaches only screens implementing
		// ScreenRecieveResult. They get a copy, and the data is then cleared so it is delivered
		// once.
		if(this instanceof ScreenRecieveResult){
			Bundle data = getNewsTabActivity().getDataResult();
			if(data != null){
				Bundle reciveData = new Bundle(data);
				((ScreenRecieveResult)this).onScreenRecieved(reciveData);
				getNewsTabActivity().clearDataResult();
			}
		}
		// Data passed to switchScreen waits on the activity. The first screen to resume takes it
		// and clears it.
		if(getNewsTabActivity().getNewData() != null){
			Bundle newData = getNewsTabActivity().getNewData();
			onNewData(newData);
			getNewsTabActivity().clearNewData();
		}
		// Registered again on every resume, so the back key goes to the screen now showing.
		getNewsTabActivity().registerKeyBackListener(this);
		onResumeScreen();
	}

	@Override
	public final void onPause() {
		// The subclass hook runs before super.onPause, while the fragment is still resumed.
		onPauseScreen();
		super.onPause();
	}

	@Override
	public final void onDestroyView() {
		super.getFragmentManager().removeOnBackStackChangedListener(this);
		onDestroyScreen();
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		// Views are released here rather than in onDestroyView, because the container is reused
		// each time the view is recreated.
		mContentView = null;
	    mHeaderContainer= null;
	    mContentContainer= null;
		mFooterContainer= null;
		mViewScreenContainer = null;
		super.onDestroy();
	}
	@Override
	public final void onBackStackChanged() {
		// Passes the current entry count so the activity's tag stack can be trimmed to match it.
		onBackStackChanged(super.getFragmentManager().getBackStackEntryCount());
	}

	@Override
	public final boolean onTabBackKeyPressed() {
		return onScreenBackKeyPressed();
	}

	/**
	 * get SwitchScreenAnimation. When switch screen, you can custom animation
	 * for screen that you want switch
	 * 
	 * @return SwitchScreenAnimation
	 */
	protected abstract SwitchScreenAnimation getSwitchScreenAnimation();

	public BaseFragmentActivity getNewsTabActivity() {
		return (BaseFragmentActivity) super.getActivity();
	}

	/**
	 * @param inflater
	 *            LayoutInflater
	 * @param container
	 *            content container
	 * @return view for content
	 */
	protected abstract View onCreateContentView(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * @param inflater
	 *            LayoutInflater
	 * @param container
	 *            footer container
	 * @return view footer
	 */
	protected abstract View onCreateFooterView(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * @param inflater
	 *            LayoutInflater
	 * @param container
	 *            header container
	 * @return view for header bar
	 */
	protected abstract View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * @param pContentView
	 *            view for content
	 */
	protected abstract void onCreateScreen(View pContentView);


	/**
	 * after onCreateScreen is processed
	 */
	protected void onAfterCreateScreen() {

	}

	protected void onActivityScreenCreated(Bundle pData) {

	}

	protected void onResumeScreen() {

	}

	protected void onPauseScreen() {

	}

	protected void onDestroyScreen() {

	}

	protected void onNewData(Bundle newData){
		
	}
	
	/**
	 * Calling when there are changing BackStack from BackStack
	 * 
	 * @param pBackStackCount
	 */
	protected void onBackStackChanged(int pBackStackCount) {
		// Check increase or decrease backstack
		if (getNewsTabActivity().getStackSize() > pBackStackCount) {
			// detect tag after backstack is decreased. Detect tag and remove
			// it from backstack
			getNewsTabActivity().getStack().popFromIndex(pBackStackCount);
		}
	}

	/**
	 * When press back button
	 * 
	 * @return TRUE: (implemented by child).<br/>
	 *         FALSE: (default - implemented by parent).
	 */
	protected boolean onScreenBackKeyPressed() {
		return false;
	}

	/**
	 * switch screen to another with animation
	 * 
	 * @param pClassType
	 *            Class of switchable screen
	 */
	public void switchScreen(Class<? extends BaseScreen> pClassType) {
		switchScreen(pClassType, null);
	}

	/**
	 * switch screen to another with animation and Bundle data
	 * 
	 * @param pClassType
	 *            Class of switchable screen
	 * @param pBundle
	 *            data that need to send to another screen
	 */
	public void switchScreen(Class<? extends BaseScreen> pClassType,
			Bundle pBundle) {
		// The animation comes from the current screen, so the outgoing screen decides how the
		// switch looks.
		ScreenManager.getInstance().switchScreen(getNewsTabActivity(),
				pClassType, getSwitchScreenAnimation(), pBundle);
	}

	/**
	 * Switch screen to another without animation
	 * 
	 * @param pClassType
	 *            Class of switchable screen
	 */
	public void switchScreenNotAnimate(Class<? extends BaseScreen> pClassType) {
		switchScreenNotAnimate(pClassType, null);
	}

	/**
	 * Switch screen to another without animation
	 * 
	 * @param pClassType
	 *            Class of switchable screen
	 * @param pBundle
	 *            data that need to send to another screen
	 */
	public void switchScreenNotAnimate(Class<? extends BaseScreen> pClassType,
			Bundle pBundle) {
		ScreenManager.getInstance().switchScreenNoAnimate(getNewsTabActivity(),
				pClassType, pBundle);
	}

	/**
	 * find view by id in content (not in header, not in footer)
	 * be carefull android should check null and cast to correct refernce
	 * view!
	 * 
	 * @param pViewId
	 *            view id
	 * @return the requested view
	 */
	protected View findViewById(int pViewId) {
		// Only the content view is searched, so ids that live in the header or footer are not
		// found here.
		return mContentView.findViewById(pViewId);
	}

	/**
	 * Pop current view
	 */
	protected final void finish() {
		finish(null);
	}

	/**
	 * Pop the current view
	 * 
	 * @param pData
	 *            the data sent back
	 */
	protected final void finish(Bundle pData) {
		// The result is stored on the activity and one back-stack entry is popped. The screen that
		// resumes next receives it if it implements ScreenRecieveResult.
		ScreenManager.getInstance().finishScreen(getNewsTabActivity(), pData);
	}

	/**
	 * @return main ApplicationContext
	 */
	protected Context getApplicationContext() {
		return super.getActivity().getApplicationContext();
	}

	public Context getActivityContext() {
		return super.getActivity();
	}

	/**
	 * @return the backStack's size
	 */
	protected int getBackStackCount() {
		return super.getFragmentManager().getBackStackEntryCount();
	}

	protected LayoutInflater getLayoutInflater(){
		return CommonUntil.getInstance().getLayoutInflater(getActivityContext());
	}
	protected Intent getIntentFromActivity() {
		// Reads the intent from the MainActivity singleton, not from the activity hosting this
		// fragment.
		return MainActivity.getInstance().getIntent();
	}

	/**
	 * Four animation resource ids, in the order FragmentTransaction.setCustomAnimations takes
	 * them: enter, exit, pop enter, pop exit.
	 */
	public abstract static class SwitchScreenAnimation {
		public abstract int getEnterAnimation();

		public abstract int getExitAnimation();

		public abstract int getPopEnterAnimation();

		public abstract int getPopExitAnimation();
	}
}
