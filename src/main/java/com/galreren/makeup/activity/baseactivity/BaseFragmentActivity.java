package com.galreren.makeup.activity.baseactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.github.belretro.android.libs.undergarment.widgets.DrawerGarment;
import com.altelio.R;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.app.screen.manager.ScreenBackStack;
import com.galreren.makeup.app.screen.manager.ScreenManager;

/**
 * Base for screen-hosting activities. It holds the fragment container, a back stack of screens,
 * the left drawer and bundles passed between screens.
 */
public abstract class BaseFragmentActivity extends FragmentActivity
{
	//PRIVATE MEMBER VARIABLES
	private static final String LOG_TAG = BaseFragmentActivity.class
			.getSimpleName();
	private IBackKeyListener mBackKeyListener;
	private View mContainer;
	private DrawerGarment mDrawer;
	private Bundle mDataResult = null;
	private ScreenBackStack mStack=null;
	private Bundle mNewData=null;
	
	//PUBLIC
	
	/***
	 * @return the view that holds the screens of this activity
	 */
	public View getViewContainer()
	{
		return mContainer;
	}
	
	public void setDataResult(Bundle pData)
	{
		mDataResult = pData;
	}

	public Bundle getDataResult()
	{
		return mDataResult;
	}
	
	public void clearDataResult()
	{
		mDataResult=null;
	}
	/**
	 * @return  mStack: the back stack of screens
	 */
	public ScreenBackStack getStack()
	{
		return mStack;
	}
	
	/**
	 * 
	 * @return: number of screen.= mStack.size()
	 */
	public int getStackSize()
	{
		// mStack is null after onDestroy, so call this only while the activity is alive.
		return mStack.size();
	}
	/**
	 * @param pBackKeyListener
	 */
	public void registerKeyBackListener(IBackKeyListener pBackKeyListener)
	{
		// Only one listener is kept, and a new one replaces the old. Null restores default back
		// handling.
		mBackKeyListener = pBackKeyListener;
	}
	
	/**
	 * @return current activity
	 */
	public BaseFragmentActivity getactivity()
	{
		return this;
	}
	
	/**
	 * @return : get current screen
	 */
	public BaseScreen getcurrnetScreen()
	{
		// Returns the fragment currently in the container. This is null before the first screen is
		// added, and the cast fails if a non-BaseScreen fragment is there.
		return ((BaseScreen) getSupportFragmentManager().findFragmentById(getViewContainer().getId()));
	}
	
	/**
	 * @param newData
	 * data to send to a screen; it is kept in this activity until cleared
	 */
	public void setNewData(Bundle newData)
	{
		mNewData=newData;
	}
	/**
	 * @return Bundle you send to current screen
	 */
	public Bundle getNewData()
	{
		return mNewData;
	}
	
	/**
	 * clear Bundle you send to current screen
	 */
	public void clearNewData()
	{
		mNewData=null;
	}
	//**********************************************************
	// LIFECYCLE FRAGMENT ACTIVITY
	//**********************************************************

	@Override
	final protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setConfigApp();
		
		super.setContentView(R.layout.screen_layout);

		mContainer = super.findViewById(R.id.fragment_container);
		mStack=new ScreenBackStack();
		
		// Configure LeftMenu
		mDrawer = new DrawerGarment(this, R.layout.leftmenu_layout);
		mDrawer.setSlideTarget(DrawerGarment.SLIDE_TARGET_CONTENT);
		mDrawer.setFragmentView(true);
		
		// Only on a fresh start. After recreation the fragment manager restores existing
		// fragments, so adding the first screen again would stack a second copy.
		if (savedInstanceState == null)
		{
				onCreateFragment();
				addScreenContent();
		}

		

	}


	@Override
	protected final void onResumeFragments()
	{
		super.onResumeFragments();
		onResumeFragment();
	}

	public DrawerGarment getDrawer()
	{
		return mDrawer;
	}

	@Override
	protected void onDestroy()
	{
		// References are dropped before super.onDestroy, so getters return null from here on.
		mDrawer=null;
		mDataResult=null;
		mContainer=null;
		mBackKeyListener=null;
		mStack=null;
		mNewData=null;
		
		super.onDestroy();
	}
	

	@Override
	final public void onBackPressed()
	{
		// The listener gets first chance, and the default back action runs only if it returns
		// false.
		if (mBackKeyListener == null || !mBackKeyListener.onTabBackKeyPressed())
		{
			super.onBackPressed();
		}

	}

	protected void setConfigApp()
	{

	}

	protected void onCreateFragment()
	{

	}

	protected void onResumeFragment()
	{

	}


	/**
	 * @return the first screen will be added to fragmentmanager
	 */
	protected abstract Class<? extends BaseScreen> getScreenContent();
	
	//***********************************************************
	// ADD,REMOVE SCREEN
	//***********************************************************
	
	/**
	 * add screen to ScreenManager:  ScreenManager.getInstance().addScreen(this, screen_you_want_to_add_class);
	 */

	protected void addScreenContent()
	{
		Class<? extends BaseScreen> classType = getScreenContent();
		ScreenManager.getInstance().addScreen(this, classType);

	}

	// INTERFACE-BACK KEY
	public interface IBackKeyListener
	{
		/**
		 * @return true if consume onBackKeyPressed
		 */
		public boolean onTabBackKeyPressed();
	}

}
