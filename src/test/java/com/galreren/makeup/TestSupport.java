/*
 * Gives every test a known starting point and a way to talk to the app's backend. freshApp is
 * meant for @Before: it starts MakeUpServer, nulls the static instance fields of the app's
 * singletons by reflection, clears the Facebook session and posted requests, and reruns the
 * application's onCreate. waitUntil drives the main looper while other threads finish their work.
 * loggedInUser uses call to create a user over HTTP, then writes the preferences that the app
 * reads for a login.
 */
package com.galreren.makeup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.Request;
import com.facebook.Session;
import com.galreren.makeup.inappbinding.IabManager;
import com.galreren.makeup.server.MakeUpServer;
import com.galreren.makeup.tab.manage.TabManager;
import com.galreren.makeup.util.CommonUntil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ManagerFocus;
import com.galreren.makeup.util.SharePreferenceManager;
import com.galreren.makeup.util.facebook.Facebook_FunctionShare;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helper: the server stand-in, a fresh app state for each test, waiting for the app's
 * background work, and a user stored on the server and logged in as the app stores one.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server stand-in and clears what the app's singletons kept from an earlier test. */
	public static void freshApp() {
		MakeUpServer.start();
		// The field names must match the private static fields exactly (mInstance, INSTANCE,
		// instance, frag); renaming one in the app makes setStaticField fail here.
		ReflectionHelpers.setStaticField(TabManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LookManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(ManagerFocus.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(SharePreferenceManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(CommonUntil.class, "mInstance", null);
		ReflectionHelpers.setStaticField(IabManager.class, "instance", null);
		ReflectionHelpers.setStaticField(Facebook_FunctionShare.class, "frag", null);
		Session.setActiveSession(null);
		Request.posted.clear();
		// The loader is a JVM singleton: set it up again on this test's application.
		ImageLoader.getInstance().destroy();
		// This runs after every reset, so whatever the application sets up in onCreate sees the
		// cleared singletons.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks and timers run on real threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds. Each round idles the main looper, checks the condition, then
		// sleeps 20 ms so results posted from worker threads have time to arrive.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** GET on the server stand-in; answers its JSON text. */
	public static String call(String query) throws Exception {
		// The base comes from the makeup.server system property, the same one ICommonDefine reads,
		// so the test and the app address the same server.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("makeup.server")
				+ "/index.php?r=" + query).openConnection();
		InputStream in = connection.getInputStream();
		// The \A delimiter makes the whole stream one token. An empty body has no token and yields
		// an empty string.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}

	/** Creates a user on the server and stores it as logged in, as LoginActivity does; answers its id. */
	public static String loggedInUser(String name, String email, String password) throws Exception {
		String json = call("user/create&username=" + URLEncoder.encode(name, "UTF-8") + "&email="
				+ URLEncoder.encode(email, "UTF-8") + "&password=" + password
				+ "&dateofbirth=1990-3-7&device=test");
		// The greedy leading .* makes this take the last "id":"<digits>" pair in the body. If
		// nothing matches, replaceAll returns the whole body unchanged.
		String id = json.replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
		// These keys and values match what the app reads as a logged-in user; commit stores them
		// before the next activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("login", true).putString("username", name).putString("useremail", email)
				.putString("date", "1990-3-7").putString("userid", id)
				.commit();
		return id;
	}
}
