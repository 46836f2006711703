/*
 * Shows a dialog with no title bar, a message and two buttons whose labels come from the
 * constructor. The first button records a confirmation before dismissing, and the second only
 * dismisses. Callers read isOkPressed after the dialog closes to learn whether the first button
 * closed it.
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

public class MessageDialog extends Dialog implements
		View.OnClickListener {

	public Activity landingActivity;
	public Dialog d;
	/**
	 * Set only by the first button, so it stays false when the dialog closes any other way,
	 * including the second button or back.
	 */
	private boolean okpressed = false;
	public TextView messageView;
	public Button button1, button2;
	private String message, button1string, button2string;

	public MessageDialog(Activity a, String msg, String btext1, String btext2) {
		super(a);
		this.message = msg;
		this.button1string = btext1;
		this.button2string = btext2;
		this.landingActivity = a;
	}

	public boolean isOkPressed() {
		return okpressed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagedialog);
		messageView = (TextView) findViewById(R.id.msg);
		messageView.setText(message);
		button1 = (Button) findViewById(R.id.button1);
		button1.setText(button1string);
		button2 = (Button) findViewById(R.id.button2);
		button2.setText(button2string);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			okpressed = true;
			dismiss();
			break;
		case R.id.button2:
			dismiss();
			break;

		default:
			break;
		}
		
		
	}
}
