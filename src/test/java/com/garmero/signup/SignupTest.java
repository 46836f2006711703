package com.garmero.signup;

import android.content.Intent;
import android.widget.EditText;

import com.garmero.AppTestBase;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.search.SearchPageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SignupTest extends AppTestBase {

	private SignupPageActivity fill(String number, String password, String again) {
		SignupPageActivity page = launch(SignupPageActivity.class);
		((EditText) page.findViewById(R.id.editText_phoneno)).setText(number);
		((EditText) page.findViewById(R.id.editText__password)).setText(password);
		((EditText) page.findViewById(R.id.editText_re_password)).setText(again);
		page.findViewById(R.id.button_confirm_signup).performClick();
		return page;
	}

	@Test
	public void signsUpAndOpensTheSearchPage() throws Exception {
		SearchPageActivity launcher = launch(SearchPageActivity.class);
		assertEquals(SignupPageActivity.class.getName(), nextStarted().getComponent().getClassName());

		fill("98450 00009", "pw", "pw");
		Intent auth = nextStarted();
		assertEquals(ME, auth.getStringExtra("username"));
		launch(SignupAuthenticationActivity.class, auth);
		Intent next = awaitStarted();

		assertEquals(SearchPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ME, new SessionManager(app).getUserSession());
		assertEquals("pw", backend.passwords.get(ME));
	}
}
