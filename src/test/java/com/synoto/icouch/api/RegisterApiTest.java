/*
 * Registers users through RegisterApi on the test server, by mobile code and by Facebook id, and
 * follows the uploaded profile photo back down. Each registration gives a user with a new and an
 * old token that resolve to the same stored user. Images are checked byte for byte with
 * downloadImage. One test closes plain http first, so the registration it sees succeed must have
 * used https.
 */
package com.synoto.icouch.api;

import static org.junit.Assert.*;

import com.synoto.icouch.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterApiTest extends ServerTestBase {

	@Test
	public void mobileRegistrationNeedsTheCodeAndUploadsThePhoto() throws Exception {
		// Registering before any verification code was requested for this mobile gives null.
		assertNull(RegisterApi.registerUser(context, "9000000001", "Asha", "a@mail.example", null));
		String code = RegisterApi.getVerificationCode("9000000001");
		assertEquals(server.verificationCode("9000000001"), code);
		byte[] photo = "photo-bytes".getBytes("UTF-8");

		User user = RegisterApi.registerUser(context, "9000000001", "Asha", "a@mail.example", file(photo).getPath());

		assertTrue(user.isSuccess());
		assertEquals("Asha", user.getName());
		assertEquals("9000000001", user.getMobile());
		assertEquals(user.getToken() + ".jpg", user.getImage());
		// The new token and the old token point to the very same stored user object.
		assertSame(server.user(user.getToken()), server.user(user.getTokenOld()));
		// The photo is named after the token with ".jpg" and comes back unchanged. After
		// removeProfileImage, the same name yields no download at all.
		assertArrayEquals(photo, download("http://profile-images.example/img/profile/" + user.getImage() + "?width=80"));
		assertTrue(RegisterApi.removeProfileImage(user.getTokenOld(), user.getImage()));
		assertNull(download("http://media.example/img/profile/" + user.getImage()));
	}

	@Test
	public void facebookRegistrationUploadsThePictureFetchedOverHttps() throws Exception {
		byte[] picture = "fb-picture".getBytes("UTF-8");
		server.setFacebookPicture("fb-access", picture);
		// The server answers the graph picture request over https. The fetched bytes are then what
		// connectViaFB uploads as the profile image.
		byte[] fetched = download("https://graph.facebook.com/me/picture?type=large&method=GET&access_token=fb-access");
		assertArrayEquals(picture, fetched);

		User user = RegisterApi.connectViaFB(context, "Ravi Kumar", "ravi.k", "r@mail.example", "fb42", file(fetched).getPath());

		assertTrue(user.isSuccess());
		assertEquals("Ravi Kumar", user.getName());
		// The Facebook username is not a User field; it is only visible in the server's settings
		// for the token.
		assertEquals("ravi.k", server.settings(user.getToken()).getString("username"));
		assertArrayEquals(picture, download("http://app.example/img/profile/" + user.getImage()));
	}

	@Test
	public void registrationGoesOverHttps() throws Exception {
		assertNotNull(RegisterApi.getVerificationCode("9000000004"));
		// The code is requested while plain http still works. Only the registration itself has to
		// manage over https.
		closePlainHttp();

		User user = RegisterApi.registerUser(context, "9000000004", "Asha", "a@mail.example", null);
		assertTrue(user.isSuccess());
		assertEquals("9000000004", server.user(user.getToken()).getString("Mobile"));
	}

	@Test
	public void facebookErrorAnswerGivesItsMessage() {
		// An empty Facebook id gives a User whose failure message comes from the server's answer.
		User user = RegisterApi.connectViaFB(context, "Ravi", "", "r@mail.example", "", null);

		assertFalse(user.isSuccess());
		assertEquals("Facebook id missing", user.getResMsg());
	}
}
