/*
 * Collects a mobile number and password, entered twice, for signup, pre-filling them from the
 * launching intent's "lusername" and "lpassword" extras. On confirm, the number is normalised
 * through ContactAPI.processNumber. A null result, a blank field or mismatched passwords each show
 * a toast and keep the screen open. Valid input goes as "username" and "password" extras to
 * SignupAuthenticationActivity, and this activity then finishes.
 */
package com.garmero.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;

public class SignupPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_page);
		// Typefaces can only be applied after setContentView, since createUI walks the views that
		// call inflated.
		createUI();

		// pre-fill the fields
		String susername = getIntent().getStringExtra("lusername");
		String spassword = getIntent().getStringExtra("lpassword");
		final EditText mobileNumber = (EditText) findViewById(R.id.editText_phoneno);
		mobileNumber.setText(susername);
		final EditText etpassword = (EditText) findViewById(R.id.editText__password);
		etpassword.setText(spassword);

		Button signupButton = (Button) findViewById(R.id.button_confirm_signup);
		signupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				//get fields
				EditText rePasswordEditText = (EditText)findViewById(R.id.editText_re_password);
				String usernameEdit = mobileNumber.getText().toString();
				// A null result here is reported to the user as not being a 10-digit number.
				String username = ContactAPI.processNumber(usernameEdit);
				String pwd = etpassword.getText().toString();
				String pwd2 = rePasswordEditText.getText().toString();

				//input validations
				if(username == null) {
					Toast.makeText(v.getContext(), "Enter a 10 digit mobile " +
							"number", Toast.LENGTH_LONG).show();
				} else if (username.equals("") ||  pwd.equals("")) {
					Toast.makeText(v.getContext(), "Cannot leave the field " +
							"blank", Toast.LENGTH_LONG).show();
				}  else if (pwd.equals(""))	{
					Toast.makeText(v.getContext(), "Cannot leave the field " +
							"blank", Toast.LENGTH_LONG).show();
				} else if(!pwd.equals(pwd2)) {
					Toast.makeText(v.getContext(), "Password do not match",
							Toast.LENGTH_LONG).show();
				}
				else {

					Intent authenticationIntent = new Intent(SignupPageActivity.this,
							SignupAuthenticationActivity.class);
					authenticationIntent.putExtra("username", username);
					authenticationIntent.putExtra("password", pwd);
					startActivity(authenticationIntent);
					// Finishing removes this screen from the back stack, so Back from
					// authentication does not return here.
					finish();
				}
			}
		});
	}

	private void createUI() {
		Fonts fonts = new Fonts(this);
		// android.R.id.content is the parent of the inflated layout, so every view on the screen
		// gets its typeface.
		View parent = getWindow().getDecorView().findViewById(android.R.id.content);
		fonts.setupLayoutTypefaces(parent);
	}
}
