/*
 * A dialog without a title that shows a message and a single labelled button. The texts passed to
 * the constructor are only put on the views in onCreate, and a click on the button dismisses the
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

/**
 * A notice with one button that dismisses it.
 */
public class MessageDialogOneButton extends Dialog implements
		View.OnClickListener {

	public Activity landingActivity;
	public TextView messageView;
	public Button button1;
	private String message, button1string;

	public MessageDialogOneButton(Activity a, String msg, String btext1) {
		super(a);
		this.message = msg;
		this.button1string = btext1;
		this.landingActivity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because Android rejects a window feature
		// requested after the content is set.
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
		dismiss();
	}
}
