/*
 * Walks both registration paths screen by screen. On the Facebook path, RegisterHome's connect
 * button logs in through SimpleFacebook and hands the profile to SignUp in intent extras. SignUp
 * then posts the profile along with the picture fetched for the session's token. On the mobile
 * path, Register asks the server for a code, checks it, takes a photo from the picker and posts
 * the details. Each path ends with the token, user_reg_via (2 for Facebook, 1 for mobile) and the
 * image name in preferences, and with matching records on the server. signOutOfFacebook runs
 * before each test, so no profile or session carries over from one test into the next.
 */
package com.quadator.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.ServerTestBase;
import com.synoto.icouch.bean.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration as a user goes through it: Facebook via RegisterHome and SignUp, mobile via Register. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTestBase {

	@Before
	public void signOutOfFacebook() {
		// With no profile set, the login fails, which the failed-login test relies on. Closing the
		// session drops any access token left by an earlier test.
		SimpleFacebook.setStandInProfile(null);
		Session.close();
	}

	/**
	 * Sets an EditText's text directly, as typing would, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A 100 px PNG: a size the layout's placeholder picture does not have. */
	private static byte[] picture() throws Exception {
		// The 100 px width lets the SignUp test tell the loaded bitmap from the layout's
		// placeholder. The same bytes are later compared with what the server stored.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the extras RegisterHome sends to SignUp after a Facebook login. ImagePath is the
	 * Graph picture URL with the access token appended, so SignUp loads the picture registered for
	 * that token with setFacebookPicture.
	 */
	private static Intent facebookSignUp(String fbId, String accessToken) {
		return new Intent(RuntimeEnvironment.getApplication(), SignUp.class).putExtra("IsFBLogin", true)
				.putExtra("FBId", fbId).putExtra("Username", "ann.lee").putExtra("FBName", "Ann Lee")
				.putExtra("Email", "ann@mail.example")
				.putExtra("ImagePath", "https://graph.facebook.com/me/picture?type=large&method=GET&access_token=" + accessToken);
	}

	@Test
	public void facebookConnectSignsUpWithThePictureAndSavesTheUser() throws Exception {
		// RegisterHome copies this profile's id and names into the SignUp extras, which are
		// compared below with facebookSignUp's.
		SimpleFacebook.setStandInProfile(new Profile("fb-77", "ann.lee", "Ann", "Lee", "ann@mail.example"));
		RegisterHome home = Robolectric.buildActivity(RegisterHome.class).setup().get();
		home.findViewById(R.id.img_fb_connect).performClick();

		Intent toSignUp = nextStarted(home);
		assertFalse("the loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
		// The access token exists only after the login, so it is read here and used both for the
		// expected ImagePath and for the picture.
		String accessToken = Session.getActiveSession().getAccessToken();
		assertEquals(SignUp.class.getName(), toSignUp.getComponent().getClassName());
		Intent expected = facebookSignUp("fb-77", accessToken);
		assertTrue(toSignUp.getBooleanExtra("IsFBLogin", false));
		for (String key : new String[] { "FBId", "Username", "FBName", "Email", "ImagePath" }) {
			assertEquals(key, expected.getStringExtra(key), toSignUp.getStringExtra(key));
		}
		// RegisterHome also keeps the token in preferences under facebookAccessToken.
		assertEquals(accessToken, prefs.getString("facebookAccessToken", ""));

		byte[] picture = picture();
		// The picture is registered after the login because it is keyed by the token that the
		// login created.
		server.setFacebookPicture(accessToken, picture);
		SignUp signUp = Robolectric.buildActivity(SignUp.class, toSignUp).setup().get();
		ImageView photo = (ImageView) signUp.findViewById(R.id.img_user);
		// The picture loads after setup, so the test waits until the ImageView holds the 100 px
		// bitmap.
		await("the Facebook picture shown", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 100);
		assertEquals("Ann Lee", ((TextView) signUp.findViewById(R.id.edit_username)).getText().toString());
		// A Facebook sign-up hides the password field.
		assertFalse(shown(signUp, R.id.edit_password));

		signUp.findViewById(R.id.btn_signup).performClick();
		await("sign-up done", signUp::isFinishing);
		String token = prefs.getString("user_token", "");
		// 2 marks a Facebook sign-up; the mobile test expects 1.
		assertEquals(2, prefs.getInt("user_reg_via", 0));
		assertEquals("Ann Lee", server.user(token).getString("Name"));
		assertEquals("ann.lee", server.settings(token).getString("username"));
		// The uploaded profile picture is stored under img/profile/ plus the name kept in
		// user_image, and must match the Facebook picture byte for byte.
		assertArrayEquals(picture, server.image("img/profile/" + prefs.getString("user_image", "")));
		// Credentials and the app version are sent after the screen finishes, so the settings are
		// polled until both keys appear.
		await("credentials and app version sent", () -> server.settings(token).has("fbid") && server.settings(token).has("appversion"));
		JSONObject settings = server.settings(token);
		assertEquals("fb-77", settings.getString("fbid"));
		assertEquals(accessToken, settings.getString("fbtoken"));
		assertEquals("1.0", settings.getString("appversion"));
		// A c2dm REGISTRATION broadcast shows that sign-up asked GCM for a registration id.
		assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> "com.google.android.c2dm.intent.REGISTRATION".equals(i.getAction())));
		assertTrue(home.isFinishing());
		// With no page in the answer, SignUp opens nothing further, unlike the next test.
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void signUpAnswerNamingAPageOpensRegisterWebView() throws Exception {
		// A returning Facebook user whose record carries a page (read by RegisterApi from TwitterHandle).
		User first = RegisterApi.connectViaFB(context, "Ann Lee", "ann.lee", "ann@mail.example", "fb-77", null);
		// The record is reached by getTokenOld, and TwitterHandle is set directly on it so that
		// SignUp's answer names the page.
		server.user(first.getTokenOld()).put("TwitterHandle", "http://app.example/welcome.html");
		// No picture is registered for the token none; this test checks only where SignUp goes.
		SignUp signUp = Robolectric.buildActivity(SignUp.class, facebookSignUp("fb-77", "none")).setup().get();
		signUp.findViewById(R.id.btn_signup).performClick();

		Intent page = nextStarted(signUp);
		assertEquals(RegisterWebView.class.getName(), page.getComponent().getClassName());
		assertTrue(signUp.isFinishing());
		RegisterWebView web = Robolectric.buildActivity(RegisterWebView.class, page).setup().get();
		// RegisterWebView loads the URL it was handed into its WebView.
		assertEquals("http://app.example/welcome.html", shadowOf((WebView) web.findViewById(R.id.webview_register)).getLastLoadedUrl());
	}

	@Test
	public void failedFacebookLoginStaysOnRegisterHome() throws Exception {
		RegisterHome home = Robolectric.buildActivity(RegisterHome.class).setup().get();
		home.findViewById(R.id.img_fb_connect).performClick();
		// The wait needs a dialog that exists and is closed. A null latest dialog would otherwise
		// be read as the login having ended.
		await("the loading dialog closed", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void skipClosesRegisterHome() throws Exception {
		RegisterHome home = Robolectric.buildActivity(RegisterHome.class).setup().get();
		home.findViewById(R.id.btn_skip).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void mobileRegistrationVerifiesTheCodeAndUploadsThePhoto() throws Exception {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		type(register, R.id.edit_mobile, "9876543210");
		register.findViewById(R.id.btn_add_mobile).performClick();
		// The code step appears only once the server answers, so it is awaited. The code is then
		// read from the server for that number.
		await("the code step", () -> shown(register, R.id.rl_verify_code));
		String code = server.verificationCode("9876543210");
		assertEquals("9876543210", ((TextView) register.findViewById(R.id.txt_mobile_to_verify)).getText().toString());

		// A wrong code (the real one with a 1 appended) shows the mismatch toast at once and keeps
		// the details step hidden. Only the exact code moves on to it.
		type(register, R.id.edit_verify_code, code + "1");
		register.findViewById(R.id.btn_verify_code).performClick();
		assertEquals("Verification code mismatch", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(register, R.id.rl_user_info));
		type(register, R.id.edit_verify_code, code);
		register.findViewById(R.id.btn_verify_code).performClick();
		assertTrue(shown(register, R.id.rl_user_info));
		assertFalse(shown(register, R.id.rl_verify_code));

		register.findViewById(R.id.rl_img_user).performClick();
		// Tapping the picture offers a list, and item 1 starts an ACTION_PICK for result.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = File.createTempFile("photo", ".png");
		byte[] picture = picture();
		Files.write(photo.toPath(), picture);
		// The picked file is fed back as the result a gallery would return. Its URI is kept later
		// under imageUri.
		shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		type(register, R.id.edit_user_name, "Ravi Kumar");
		type(register, R.id.edit_email, "ravi@mail.example");
		register.findViewById(R.id.btn_proceed).performClick();
		await("registered", register::isFinishing);
		String token = prefs.getString("user_token", "");
		assertEquals(1, prefs.getInt("user_reg_via", 0));
		assertEquals("9876543210", server.user(token).getString("Mobile"));
		assertEquals("Ravi Kumar", server.user(token).getString("Name"));
		assertArrayEquals(picture, server.image("img/profile/" + prefs.getString("user_image", "")));
		assertEquals(Uri.fromFile(photo).toString(), prefs.getString("imageUri", ""));
		await("app version sent", () -> server.settings(token).has("appversion"));
	}

	@Test
	public void serverErrorsAreShownAndNothingIsStored() throws Exception {
		// Register resumes at the details step for a number verified before, which this server never issued a code for.
		prefs.edit().putString("user_mobile", "9123456789").putBoolean("isMobileVerified", true).commit();
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		assertTrue(shown(register, R.id.rl_user_info));
		type(register, R.id.edit_user_name, "Ravi Kumar");
		type(register, R.id.edit_email, "ravi@mail.example");
		register.findViewById(R.id.btn_proceed).performClick();
		// A failed answer shows the generic toast, and Register stays open.
		await("the error toast", () -> "Oops! something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		// A Facebook profile without an id: the server's error message is shown on SignUp.
		SignUp signUp = Robolectric.buildActivity(SignUp.class, facebookSignUp("", "none")).setup().get();
		signUp.findViewById(R.id.btn_signup).performClick();
		TextView error = (TextView) signUp.findViewById(R.id.txt_error_msg);
		await("the server's message", () -> error.getVisibility() == View.VISIBLE);
		// The server's own message appears in txt_error_msg. user_token is still empty, so neither
		// failed attempt stored a token.
		assertEquals("Facebook id missing", error.getText().toString());
		assertFalse(signUp.isFinishing());
		assertEquals("", prefs.getString("user_token", ""));
	}

	@Test
	public void termsDialogShowsTheContactRowsThatAreSet() throws Exception {
		// Only contactEmail is set, so the email row shows it and the URL row stays GONE, on both
		// Register and SignUp.
		prefs.edit().putString("contactEmail", "help@mail.example").commit();
		for (Class<? extends Activity> screen : new Class[] { Register.class, SignUp.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.findViewById(R.id.txt_agree_tc2).performClick();
			Dialog terms = ShadowDialog.getLatestDialog();
			assertTrue(terms.isShowing());
			assertEquals("For any query, write to help@mail.example",
					((TextView) terms.findViewById(R.id.txt_terms_email)).getText().toString());
			assertEquals(View.GONE, terms.findViewById(R.id.ll_terms_url).getVisibility());
			// The close text dismisses the dialog, which the next assert checks.
			terms.findViewById(R.id.txt_close_tc).performClick();
			assertFalse(terms.isShowing());
		}
	}
}
