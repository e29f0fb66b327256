/*
 * Robolectric tests of the launcher, LoginSignupActivity. With no stored login, the launcher stays
 * and shows both buttons. With the "login" preference set, it starts MainActivity and finishes.
 * Each test begins with TestSupport.freshApp so that singletons left by earlier tests do not carry
 * over.
 */
package com.galreren.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.altelio.R;
import com.galreren.makeup.activity.LoginSignupActivity;
import com.galreren.makeup.tab.manage.TabDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	@Test
	public void launcherShowsLoginAndSignUp() {
		LoginSignupActivity launcher = Robolectric.buildActivity(LoginSignupActivity.class).setup()
				.get();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.imgLogin).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.imgSignUp).getVisibility());
		// No started intent means the launcher did not move on to another screen.
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void storedLoginOpensMainWithThreeTabs() {
		// commit writes the flag synchronously, so it is already stored when the launcher is built
		// and set up below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("login", true).commit();
		LoginSignupActivity launcher = Robolectric.buildActivity(LoginSignupActivity.class).setup()
				.get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// The captured intent is replayed into a new MainActivity to check the screen that the
		// launcher leads to.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(TabDefine.TAB_COLLECTION, main.getTabHost().getCurrentTabTag());
	}
}
