/*
 * Shows the stored search radius and lets the user change it through a dialog. On create, the
 * layout fonts are applied and the saved radius is read from RestAPI and shown in textView2, with
 * 2 written as a default when the stored value is 0; the action bar is then styled. Tapping the
 * radius row opens a dialog whose Save button accepts only a whole number from 1 to 100. A valid
 * value is saved through RestAPI, shown in the same label, and the dialog closes; any other input
 * shows a toast and leaves the dialog open.
 */
package com.garmero.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.database.RestAPI;
import com.garmero.database.RestContainer;

public class SearchSettingActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_settings);
		// createUI must run after setContentView because it looks up textView2 and the content
		// view of the layout just set.
		createUI();
		initActionBar("Set Radius");
		
		RelativeLayout searchRadius = (RelativeLayout) findViewById(R.id.searchRadius);
		
		searchRadius.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchSettingActivity.this);
				LayoutInflater factory = LayoutInflater.from(SearchSettingActivity.this);
				final View v = factory.inflate(R.layout.dialog_search_radius, null, false);
		        builder.setView(v);
		       
		        builder.setTitle("Enter radius ");
		        final EditText et = (EditText) v.findViewById(R.id.editText1);
		        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		               
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                // Do nothing here. We override the onclick
		            }
		        });
		        builder.setNegativeButton("Cancel", null);
		        final AlertDialog alert = builder.create();
		        alert.show();
		    
		        // The Save listener is replaced after show(), because the dialog's buttons only
		        // exist once it is shown; the custom listener keeps the dialog open until
		        // validation passes.
		        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		 
		            @Override
		            public void onClick(View v) {
		                //Dismiss once everything is OK.
		            	String text = et.getText().toString();
		            	if(text != null && text.length() != 0) {
		            		int radius;
		            		try {
		            			radius = Integer.parseInt(text);
		            		} catch (NumberFormatException e) {
		            			radius = 0; // not a whole number of km: out of range
		            		}
		            		// For example, "150" parses to 150 and fails the range check, and
		            		// "abc" becomes 0 and also fails, so each shows the toast.
		            		if(radius <= 100 && radius >= 1) {
		            			RestAPI rapi = new RestAPI(getBaseContext());
			            		rapi.addGpsRadius(radius);
			            		TextView tv = (TextView) findViewById(R.id.textView2);
			            		tv.setText(radius + ".0 km");
		            			alert.dismiss();
		            		}
		            		else {
		            			Toast.makeText(getBaseContext(), "Radius should be between 1-100 kms", Toast.LENGTH_LONG).show();
				            }
		            	}
		            	else {
		            		Toast.makeText(getBaseContext(), "Uh Oh! Can't leave the field blank", Toast.LENGTH_LONG).show();
				  		}
		            }
		        });
		    }
			
		});
		
	}

	private void createUI() {
		Fonts fonts = new Fonts(getBaseContext());
		fonts.setupLayoutTypefaces(getWindow().getDecorView().findViewById(android.R.id.content));
		RestAPI rapi = new RestAPI(getBaseContext());
		RestContainer rc = rapi.get();
		TextView tv = (TextView) findViewById(R.id.textView2);
		// A stored radius of 0 counts as unset, so the label shows 2.0 km and 2 is saved for later
		// reads.
		if(rc.gpsRadius == 0) {
			tv.setText("2.0 km");
			rapi.addGpsRadius(2);
		}
		else {
			// The integer radius gets ".0 km" appended, so 5 is shown as "5.0 km".
			tv.setText(rc.gpsRadius + ".0 km");
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Every menu item, including the home-up arrow, goes back.
		default:
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void initActionBar(String title) {
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(title);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
				 
		try {
		    // Setting action bar title font
		    int yourActionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
		    TextView yourTextView = (TextView) findViewById(yourActionBarTitleId);
		    yourTextView.setTypeface(typeface);
		    // The float overload of setTextSize uses scaled pixels, so this size follows the
		    // user's font scale.
		    yourTextView.setTextSize(20);
		} catch(Exception e) {
			// if there is a crash, let it go
		} 

	}
}
