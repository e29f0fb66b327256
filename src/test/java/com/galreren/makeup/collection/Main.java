/*
 * Static helpers shared by the collection tests. One MainActivity is driven through a Robolectric
 * controller kept in a static field. From it the helpers reach the current tab activity and
 * screen, search visible views, click and wait, and read alert dialogs. Calls go in order: fresh,
 * login, start, then the rest; close must run in tearDown so the next start begins with no
 * activity. tab, screen and header go through MainActivity.getInstance(), so they work only while
 * an activity is started.
 */
package com.galreren.makeup.collection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galreren.makeup.MainActivity;
import com.galreren.makeup.TestSupport;
import com.galreren.makeup.activity.baseactivity.BaseFragmentActivity;
import com.galreren.makeup.app.screen.BaseScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.server.MakeUpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Predicate;

/** Helpers of the collection tests: the main activity after log in, its tabs, screens and windows. */
final class Main {
	/**
	 * Set by start and cleared by close; null while no activity is started.
	 */
	private static ActivityController<MainActivity> controller;
	private Main() {
	}

	/** A fresh app and an empty server. */
	static void fresh() {
		TestSupport.freshApp();
		MakeUpServer.reset();
	}

	/** Logs a user in; answers its id. */
	static String login(String name) throws Exception {
		return TestSupport.loggedInUser(name, name + "@example.com", "secret1");
	}

	/** Starts MainActivity (after log in) and waits until the collection's first load is over. */
	static MainActivity start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	/** Ends the started MainActivity, as leaving the app does (it drops the TabManager). */
	static void close() {
		// Guards against a second close, as when a test has already closed the activity and
		// tearDown closes it again.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		controller = null;
	}

	/** Waits until no progress dialog is showing. */
	static void idle() throws Exception {
		// The condition holds when there is no dialog, when the latest one is not a
		// ProgressDialog, or when it is no longer showing, so an AlertDialog left open does not
		// block the wait.
		TestSupport.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	/**
	 * The embedded activity of the selected tab, as the LocalActivityManager of MainActivity
	 * reports it.
	 */
	static BaseFragmentActivity tab() {
		return (BaseFragmentActivity) MainActivity.getInstance().getLocalActivityManager()
				.getCurrentActivity();
	}

	static BaseScreen screen() {
		return tab().getcurrnetScreen();
	}

	/** The header bar a person sees on the current screen. */
	static Headerbar header() {
		// Depth-first search from the screen's root view, so the first visible Headerbar in child
		// order wins.
		return (Headerbar) first(screen().getView(), v -> v instanceof Headerbar);
	}

	/** The visible view showing this text. */
	static View withText(View view, String text) {
		return first(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/**
	 * Pre-order depth-first search. A view that is not VISIBLE is skipped together with its
	 * subtree, and null is answered when nothing matches.
	 */
	private static View first(View view, Predicate<View> test) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		// The instanceof test in the loop condition makes a leaf view loop zero times.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void click(View view) throws Exception {
		view.performClick();
		TestSupport.waitUntil(() -> true);
	}

	/** Clicks the left menu's row of this id (the menu is in the tab activity's window). */
	static void menu(int id) throws Exception {
		click(tab().findViewById(id));
	}

	/** The window added last (a popup). */
	static View topWindow() throws Exception {
		// WindowManagerGlobal is not public API, so it is reached by reflection. Its mViews list
		// holds the root view of every added window in the order they were added, so the last one
		// is the newest popup. It throws IndexOutOfBoundsException if no window is open.
		Object global = ReflectionHelpers.callStaticMethod(
				Class.forName("android.view.WindowManagerGlobal"), "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		return views.get(views.size() - 1);
	}

	/** Waits for an alert dialog and answers its message. */
	static String alert() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so it has to be excluded by name; the
		// dialog must also be showing.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
				.getText().toString();
	}

	static void ok() throws Exception {
		// Assumes the latest dialog is an AlertDialog, as after alert().
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
