/*
 * Tests the sign-up form and the authentication screen against the backend. A valid sign-up ends
 * on the search page with the session set and the password stored on the backend. Refused input
 * only raises a toast, while a wrong password or an unreachable server leads back to a refilled
 * form with no session.
 */
package com.garmero.signup;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garmero.AppTestBase;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.database.ContactAPI;
import com.garmero.friend.ViewFriendsActivity;
import com.garmero.search.SearchPageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SignupTest extends AppTestBase {

	private void fill(String number, String password, String again) {
		// A fresh page is launched on each call, so each fill starts from an empty form.
		SignupPageActivity page = launch(SignupPageActivity.class);
		((EditText) page.findViewById(R.id.editText_phoneno)).setText(number);
		((EditText) page.findViewById(R.id.editText__password)).setText(password);
		((EditText) page.findViewById(R.id.editText_re_password)).setText(again);
		page.findViewById(R.id.button_confirm_signup).performClick();
	}

	private static Intent authentication(String password) {
		// The same extras that the form hands to SignupAuthenticationActivity, as the first test
		// reads them.
		return new Intent().putExtra("username", ME).putExtra("password", password);
	}

	/** Expects the sign-up page again, filled with what was typed. */
	private void assertBackToSignup() throws InterruptedException {
		Intent back = awaitStarted();
		assertEquals(SignupPageActivity.class.getName(), back.getComponent().getClassName());
		// The typed number and password come back under "lusername" and "lpassword" so the form
		// can be refilled.
		assertEquals(ME, back.getStringExtra("lusername"));
		assertEquals("pw", back.getStringExtra("lpassword"));
		assertNull(new SessionManager(app).getUserSession());
	}

	@Test
	public void signsUpAndOpensTheSearchPage() throws Exception {
		launch(SearchPageActivity.class);
		// Without a session, opening the search page sends the user to sign-up first.
		assertEquals(SignupPageActivity.class.getName(), nextStarted().getComponent().getClassName());

		fill("98450 00009", "pw", "pw");
		Intent auth = nextStarted();
		assertEquals(ME, auth.getStringExtra("username"));
		launch(SignupAuthenticationActivity.class, auth);
		Intent next = awaitStarted();

		assertEquals(SearchPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ME, new SessionManager(app).getUserSession());
		assertEquals("pw", backend.passwords.get(ME));
		// the user's contacts were loaded from the phone
		assertEquals(4, new ContactAPI(app).get().size());
	}

	@Test
	public void aNewSignupDoesNotKeepTheLastUsersFriends() throws Exception {
		signIn(ME);
		// Marks a contact of ME as a friend before logging out, to check that it does not carry
		// over to the next user.
		new ContactAPI(app).get().get(0).requestSent = true;
		ContactAPI.saveData();
		new SessionManager(app).logoutUser();
		assertEquals(SignupPageActivity.class.getName(), nextStarted().getComponent().getClassName());

		launch(SignupAuthenticationActivity.class, new Intent().putExtra("username", ASHA).putExtra("password", "pw"));
		assertEquals(SearchPageActivity.class.getName(), awaitStarted().getComponent().getClassName());
		ListView friends = (ListView) launch(ViewFriendsActivity.class).findViewById(R.id.list_view_contact);
		assertEquals(0, friends.getAdapter().getCount());
	}

	@Test
	public void refusesWhatTheFormChecks() {
		// "98450 0009" holds only 9 digits, so the length check fails; the later fills use 10
		// digits.
		fill("98450 0009", "pw", "pw");
		assertEquals("Enter a 10 digit mobile number", latestToast());
		fill("98450 00009", "", "");
		assertEquals("Cannot leave the field blank", latestToast());
		fill("98450 00009", "pw", "pW");
		assertEquals("Password do not match", latestToast());
		// None of the refused forms started a screen.
		assertNull(nextStarted());
	}

	@Test
	public void aKnownNumberWithAnotherPasswordGoesBackToTheForm() throws Exception {
		// The number is already known with another password, so the sign-up with "pw" is refused.
		backend.passwords.put(ME, "other");
		launch(SignupAuthenticationActivity.class, authentication("pw"));
		assertBackToSignup();
		assertEquals("Wrong password", latestToast());
	}

	@Test
	public void anUnreachableServerGoesBackToTheForm() throws Exception {
		backend.stop();
		launch(SignupAuthenticationActivity.class, authentication("pw"));
		assertBackToSignup();
		assertEquals("Server is not reachable. Please check your internet connectivity.", latestToast());
	}
}
