/*
 * The app's entry screen. onCreate first checks the stored session and, if there is none, hands
 * over to sign-up before any layout is inflated. Otherwise it sets up the drawer toggle, a search
 * box that opens the results screen with the typed query, and a button that opens it with the
 * cached GPS fix. Drawer rebuilds the drawer rows on each resume. The static searchPage handle
 * lets another screen close this one on logout.
 */
package com.garmero.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.signup.SignupPageActivity;

/**
 * The launcher: a search box, a "near me" button and the main drawer. Without a session it hands
 * over to the sign-up page.
 */
public class SearchPageActivity extends ActionBarActivity {

	/** The search page on screen, finished by MessageDialogLogout. */
	public static Activity searchPage;

	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is assigned before the session check, so the handle also points at an instance that
		// is about to hand over to sign-up.
		searchPage = this;
		if (new SessionManager(this).getUserSession() == null) {
			startActivity(new Intent(this, SignupPageActivity.class));
			finish();
			// Returning here leaves mDrawerToggle null and no layout set; the null checks in
			// onPostCreate and onResume allow for that.
			return;
		}
		setContentView(R.layout.activity_search_page);
		new Fonts(this).setupLayoutTypefaces(getWindow().getDecorView().findViewById(android.R.id.content));

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setTitle("Offers");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle turns the home button into the drawer's open/close control; registering it as
		// the drawer listener keeps its icon in step with the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(mDrawerToggle);

		EditText searchBox = (EditText) findViewById(R.id.searchPage_search_box);
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Intent intent = new Intent(SearchPageActivity.this, SearchResultActivity.class);
				intent.putExtra("com.garmero.app.SEARCH_QUERY", v.getText().toString());
				intent.putExtra("Flag", "default");
				startActivity(intent);
				return true;
			}
		});

		Button nearMe = (Button) findViewById(R.id.button_nearme);
		nearMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Only the fix the GPS provider has cached is read, without asking for a new one;
				// it goes to the results screen with an empty query and the "nearme" flag.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Intent intent = new Intent(SearchPageActivity.this, SearchResultActivity.class);
				intent.putExtra("com.garmero.app.SEARCH_QUERY", "");
				intent.putExtra("Flag", "nearme");
				intent.putExtra("com.garmero.app.LOCATION", location);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate also runs for the instance that handed over to sign-up, where no toggle was
		// made.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes a tap on the home button to open or close the drawer; other items
		// fall through to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// The drawer is rebuilt on every resume so new groups show up.
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		// The list is missing when onCreate returned before setting the layout.
		if (drawerList != null)
			new Drawer(drawerList, this);
		super.onResume();
	}
}
