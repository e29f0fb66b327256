/*
 * A single Robolectric test used as a runnable entry point. It brings up MakeUpServer, builds the
 * launcher through its full lifecycle, and reports what the screen shows on standard output.
 * NATIVE graphics mode makes drawing produce real pixels, which writePicture needs.
 */
package com.galreren.makeup;

import android.app.Activity;

import com.galreren.makeup.activity.LoginSignupActivity;
import com.galreren.makeup.server.MakeUpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app's launcher under Robolectric against the server stand-in, prints the
 * visible texts of its screen and writes its picture to target/launcher.png. Run with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("server stand-in at " + MakeUpServer.start());
		Activity launcher = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
		for (String text : Screens.visibleTexts(launcher.getWindow().getDecorView())) {
			System.out.println("screen: " + text);
		}
		// The path is relative to the working directory; the absolute path printed below shows
		// where it ended up.
		File picture = new File("target/launcher.png");
		Screens.writePicture(launcher, picture);
		System.out.println("picture: " + picture.getAbsolutePath());
	}
}
