/*
 * Shows a dialog with no title bar, a message and a single button. Pressing the button logs the
 * user out through SessionManager, closes the search page if one is open, and dismisses the
 * dialog.
 */
package com.garmero.friend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.search.SearchPageActivity;

public class MessageDialogLogout extends Dialog implements
		View.OnClickListener {

	public Activity landingActivity;
	public Dialog d;
	private boolean okpressed = false;
	public TextView messageView;
	public Button button1;
	private String message, button1string;

	public MessageDialogLogout(Activity a, String msg, String btext1) {
		super(a);
		this.message = msg;
		this.button1string = btext1;
		this.landingActivity = a;
	}

	public boolean isOkPressed() {
		return okpressed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagedialogonebutton);
		messageView = (TextView) findViewById(R.id.msg);
		messageView.setText(message);
		button1 = (Button) findViewById(R.id.button1);
		button1.setText(button1string);
		button1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The session manager is built on the activity passed to the constructor, not on the
			// dialog's own context.
			SessionManager sessionManager = new SessionManager(landingActivity);
			sessionManager.logoutUser();
			
			// searchPage is a static reference that may be null when no search page exists, and
			// the check keeps finish from being called on null.
			if (SearchPageActivity.searchPage != null) {
				SearchPageActivity.searchPage.finish();
			}
			dismiss();
			break;
	}
		
		
	}
}
