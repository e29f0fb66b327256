/*
 * Static helpers for Robolectric sign-in tests. start builds an activity through its lifecycle,
 * and follow takes the intent a previous activity started and starts that. type, dialogMessage,
 * text and prefs fill or read the screen and app state. picture writes a small PNG temp file,
 * which serverUser sends as an avatar through ParseUtil.signup and pickFromGallery returns as a
 * gallery result.
 */
package com.galreren.makeup.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.altelio.R;
import com.galreren.makeup.component.BottomDialog;
import com.galreren.makeup.model.SignUpInputModel;
import com.galreren.makeup.util.ParseUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Test helper of the sign-in tests: following started activities, typing, dialogs, a picture. */
final class SignInSteps {
	private SignInSteps() {
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// get returns it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that from started last, checking it is of class cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// The shadow gives out each started intent only once; if nothing was started, next is null
		// and the assertion below throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A real PNG file, as a gallery or the camera leaves one. */
	static File picture() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		file.deleteOnExit();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 3, 0xff0000);
		ImageIO.write(image, "png", file);
		return file;
	}

	static String idOf(String userJson) {
		// The leading .* is greedy, so the whole string becomes the last quoted numeric id:
		// {"id":"17","name":"x"} gives 17. With no match the input comes back unchanged, and since
		// . stops at line ends, lines other than the id's are kept.
		return userJson.replaceAll(".*\"id\":\"([0-9]+)\".*", "$1");
	}

	/** A user stored on the server with an uploaded avatar, through the app's own multipart call; answers its id. */
	static String serverUser(String name, String email, String password) throws Exception {
		SignUpInputModel input = new SignUpInputModel();
		input.facebookid = "";
		input.username = name;
		input.email = email;
		input.password = password;
		input.dateofbirth = "1990-3-7";
		input.device = "test";
		input.avatar = picture().getPath();
		return idOf(ParseUtil.signup(input, false));
	}

	/** Chooses the photo library in the avatar's dialog and hands the picture back as a gallery would. */
	static Intent pickFromGallery(Activity signUp, File picture) {
		signUp.findViewById(R.id.imgAvatar).performClick();
		// The dialog is read from the activity's private field by name, so renaming that field
		// breaks this helper; child 2 of its content view is the row clicked for the library.
		BottomDialog photo = ReflectionHelpers.getField(signUp, "choosePhotoDialog");
		((ViewGroup) photo.getContentView()).getChildAt(2).performClick();
		Intent asked = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// receiveResult hands the file's URI to the activity's onActivityResult as the answer to
		// the request it made.
		shadowOf(signUp).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return asked;
	}
}
