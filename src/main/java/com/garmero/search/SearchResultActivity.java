/*
 * Shows offer search results from the server in a paged list, with a side drawer that narrows the
 * search to a friend group, all contacts or one contact. onCreate reads the search mode flag,
 * location and query from the launching intent, builds the action bar and drawer, and calls
 * processUserQueryV2, which posts the query with a start/stop range and an eol value and rebuilds
 * the list from the reply. When a reply yields no rows, processUserQueryV2 moves the range forward
 * or restarts it with the server's eolreturn and queries again; scrolling to the bottom calls
 * processUserQueryV3, which appends the next range. The fields start, stop, eol, countnumber,
 * eolreturnnumber and loadingMore are the paging state these calls share. In nearby mode a search
 * box fetches tag hints through GetHints and relaunches the activity with the chosen query.
 */
package com.garmero.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;
import com.garmero.contacts.ContactAdapterDrawer;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;
import com.garmero.database.GroupAPI;
import com.garmero.database.GroupDetails;
import com.garmero.database.RestAPI;
import com.garmero.database.RestContainer;
import com.garmero.friend.UngroupedFriendsActivity;
import com.garmero.friend.ViewGroupActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be launched with extras, because onCreate reads getExtras() directly: a Flag string (absent
 * means "default"), a Location under the LOCATION key and, optionally, a SEARCH_QUERY string.
 */
public class SearchResultActivity extends ActionBarActivity {

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	ProgressDialog pDialog;
	public ListView lv;
	/**
	 * Raw offers of the list now shown; processUserQueryV2 replaces it with each reply, and
	 * processUserQueryV3 appends each further range to it.
	 */
	private JSONArray offersJSONArray;

	List<String> hintList;
	EditText searchBox;

	ListView dropDownListView;

	ListAdapter adapterf;

	ArrayAdapter<String> adapter;	

	/**
	 * Current search box text; GetHints reads this field when it runs, not a copy taken when it
	 * was started.
	 */
	String changingText;

	String eolreturn;

	String count;

	String j1;
	String j2;

	/**
	 * True while processUserQueryV3 has a range in flight; the scroll listener starts no new range
	 * until returnRes clears it.
	 */
	boolean loadingMore;

	/**
	 * Total offer count from the last reply, used to size the next range; it keeps its old value
	 * when the count does not parse.
	 */
	int countnumber = 10;

	/**
	 * eol is the value sent with each request; eolreturnnumber is the latest value parsed from a
	 * reply. When they differ, the next scroll restarts the range at 0 to 10 with the new eol.
	 */
	int eol = 0;
	int eolreturnnumber = 0;

	int interval = 10;

	int current_page = 1;

	/**
	 * Range bounds sent as start and stop; drawer clicks and retries reset them to 0 and 10, and
	 * paging moves start to stop + 1.
	 */
	int stop = 10;
	int start = 0;

	boolean fail = false;
	/**
	 * Set by every drawer click; while it is false, processUserQueryV2 merges the last appended
	 * range into a fresh reply. Only that merge branch sets it back to false, so after a drawer
	 * click it stays true.
	 */
	boolean friendflag = false;

	/**
	 * Set when the chosen single contact matches a contact marked not registered; it selects the
	 * invite view instead of a query and is cleared right after.
	 */
	boolean flagnreg = false;

	/* decide whether the query that is to be operated is a friendQuery or not ?*/
	boolean friendQuery;

	boolean gpsQuery;

	private Location location;

	/**
	 * Phone numbers sent as the friends filter; cleared on each drawer click and passed to every
	 * query call.
	 */
	Vector<String> users =  new Vector<String>();

	/* Offers List */
	private ArrayList<HashMap<String, String>> offersList;

	/* The tag names of JSON responses */
	public static final String TAG_WEB_LINK = "weblink";

	/**
	 * Offers from the most recent processUserQueryV3 reply, kept so that a later
	 * processUserQueryV2 reply can be merged with them while friendflag is false.
	 */
	private JSONArray offersJSONArray2 = null;
	public static final String TAG_LONGITUDE = "lng";
	public static final String TAG_LATITUDE = "lat";
	public static final String TAG_COUNT = "count";
	public static final String TAG_EOLRETURN = "eolreturn";
	public static final String TAG_FRIENDS = "users";
	public static final String TAG_CARDS = "cards";

	protected LinearLayout linlaConnectionError; 
	protected LinearLayout linlaProgressBar;
	protected LinearLayout linlafriendno;

	/* JSON Tags*/
	public static final String 
	TAG_OFFER_NAME		= "offer_name",
	TAG_OFFER_HEADING	= "offer_detail_heading",
	TAG_OFFER_DETAILS	= "offer_details",
	TAG_MERCHANT		= "merchant_name",
	TAG_BANK			= "bank_name",
	TAG_OFFER_END_DATE	= "offer_end_date",
	TAG_MERCHANT_LOGO	= "merchant_logo",
	TAG_BANK_LOGO		= "bank_logo";

	/**
	 * Search mode from the Flag extra: "default" is a plain search, and any other value turns on
	 * the nearby search box, latitude and longitude in each row, and the nearby adapter.
	 */
	private String flag = "";

	/**
	 * Posted after a range is appended: tells the main list's adapter its data changed and clears
	 * loadingMore, so scrolling can fetch the next range.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			ListView lv= (ListView)findViewById(R.id.listView1);
			((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
			loadingMore = false;
		}


	};

	/**
	 * Same as returnRes, but it invalidates the adapter's data instead of reporting a change.
	 */
	private Runnable returnResn = new Runnable() {

		@Override
		public void run() {
			ListView lv= (ListView)findViewById(R.id.listView1);
			((BaseAdapter) lv.getAdapter()).notifyDataSetInvalidated();
			loadingMore = false;
		}


	};

	/* Show/hide drawer Options for the Search Result Activity */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home/up button, so that button opens and closes the
		// drawer instead of navigating.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's restored open or closed state;
		// mDrawerToggle must already exist, which initActionBar ensures during onCreate.
		mDrawerToggle.syncState();
	}

	ListView mDrawerList;

	/**
	 * Shows or hides the no-offers panel. When shown, it wires the drawer image, a request button
	 * that turns green and reveals a back button, and that back button, which opens
	 * SearchPageActivity.
	 */
	public void showNoOffer(boolean Show){
		final LinearLayout nooffer = (LinearLayout)findViewById(R.id.noOffers);
		if(Show){
			ImageView imageButton = (ImageView) findViewById(R.id.imageButton2);
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			});
			nooffer.setVisibility(View.VISIBLE);
			final Button button = (Button) findViewById(R.id.button1);
			final Button back = (Button) findViewById(R.id.button2);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					button.setBackgroundColor(getResources().getColor(R.color.green));
					button.setText("Done! We are on it.");
					back.setVisibility(View.VISIBLE);

				}
			});
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick (View v) {
					Intent myIntent = new Intent(SearchResultActivity.this,SearchPageActivity.class);
					startActivity(myIntent);
				}
			});
		}else{
			nooffer.setVisibility(View.GONE);
		}
	}

	@Override
		public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle's drawer indicator follows the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		// Rebuilds the drawer on every resume so groups and contacts changed on other screens are
		// listed; this runs after onCreate has already built it once.
		mDrawerList = (ListView)findViewById(R.id.left_drawer);
		drawerSearchResult(mDrawerList,this);
		super.onResume();
	}

	/**
	 * Sets up the custom action bar view, colours, title and drawer toggle, and fills the drawer;
	 * onCreate calls it after reading flag, so flag is set when the settings button is configured.
	 */
	public void initActionBar(){
		mDrawerList = (ListView)findViewById(R.id.left_drawer);
		drawerSearchResult(mDrawerList,this);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_search_result, null);
		if(flag.equalsIgnoreCase("default"))
			v.findViewById(R.id.action_bar_settings).setVisibility(View.GONE);
		else{
			v.findViewById(R.id.action_bar_settings).setVisibility(View.GONE);
		}
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.tortoise)));
		ab.setIcon(R.drawable.offers_action);
		ab.setTitle("Offers");
		// Shows the home icon and the custom view; the calls below add the up indicator that the
		// drawer toggle draws over.
		ab.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_HOME
				| android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(v);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		// Invalidating the options menu on each open and close makes onPrepareOptionsMenu run
		// again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}

		};
		// Drawer open and close events go to the toggle, which animates the indicator and runs the
		// overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		// Looks up the platform's action bar title view by resource name; where there is no such
		// view, the exception is swallowed and the default typeface stays.
		try {
			int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			yourTextView.setTextSize(20);

		} catch (Exception e) {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		// createUI runs right after setContentView so the font setup finds the inflated views.
		createUI();
		// The drawer button stays hidden until a query returns rows.
		findViewById(R.id.GButton).setVisibility(View.GONE);
		/* Get the search mode flag from the intent*/
		flag = getIntent().getExtras().getString("Flag","default");

		/* Adjust the ActionBar of the Search Result Activity */
		initActionBar();

		/* Get the Location from the intent */
		Intent locintent = getIntent();
		// If the location extra is absent, location stays null; the query methods then send no
		// coordinates or radius, because their try block catches the failure.
		location = (Location)locintent.getExtras().get("com.garmero.app.LOCATION");
		if(flag.equalsIgnoreCase("default"))
			findViewById(R.id.searchbox_nearme).setVisibility(View.GONE);
		if(!flag.equalsIgnoreCase("default"))
		{
			//search nearby
			searchBox = (EditText) findViewById(R.id.searchPage_search_box_nearme);
			// Any editor action relaunches this activity with the typed query in nearby mode and
			// the same location, then finishes this instance, so every search starts with fresh
			// paging state.
			searchBox.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					String query = v.getText().toString();
					Intent performSearchIntent = new Intent(
							SearchResultActivity.this,
							SearchResultActivity.class);
					/* Store search query in intent Extra */
					performSearchIntent.putExtra(
							"com.garmero.app.SEARCH_QUERY", query);
					performSearchIntent.putExtra("Flag","nearme");
					performSearchIntent.putExtra("com.garmero.app.LOCATION",location);
					/* Start the search result activity */
					startActivity(performSearchIntent);
					SearchResultActivity.this.finish();		
					return false;
				}
			});

			dropDownListView = (ListView) findViewById(R.id.suggestion_listnearme);
			dropDownListView.setAdapter(adapter);
			dropDownListView.setVisibility(View.GONE);

			/* Initialize hint list*/ 
			hintList = new ArrayList<String>();

			// Tapping a hint copies it into the search box and relaunches the search the same way
			// as the editor action.
			dropDownListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					TextView tv = (TextView) v.findViewById(R.id.text1);
					searchBox.setText(tv.getText().toString());
					Intent performSearchIntent = new Intent(
							SearchResultActivity.this,
							SearchResultActivity.class);
					String searchQuery = searchBox.getText().toString();
					/* Store search query in intent Extra */
					performSearchIntent.putExtra(
							"com.garmero.app.SEARCH_QUERY", searchQuery);
					performSearchIntent.putExtra("Flag","nearme");
					performSearchIntent.putExtra("com.garmero.app.LOCATION",location);
					/* Start the search result activity */
					startActivity(performSearchIntent);
					SearchResultActivity.this.finish();
				}
			});
			dropDownListView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Setting on Touch Listener for handling the touch inside ScrollView
					// Disallow the touch request for parent scroll on touch of child view
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			searchBox.setFocusable(true);
			searchBox.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// GetHints encodes the text for the hint URL.
					changingText = searchBox.getText().toString();
					if(changingText.length()>0){
						GetHints gh = new GetHints();
						gh.execute();
					}
					else{
						dropDownListView.setVisibility(View.GONE);
					}
				}
			});

			// Each change starts a new GetHints task for the current text; clearing the box hides
			// the dropdown instead of querying.
			searchBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Logs the value from before this change, since changingText is updated on the
					// next line.
					Log.i("com.garmero",changingText+"");
					changingText = searchBox.getText().toString();
					if(changingText.length()>0){
						GetHints gh = new GetHints();
						gh.execute();
					}
					else {
						dropDownListView.setVisibility(View.GONE);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
		// The no-offers panel starts hidden; only an empty final reply shows it.
		showNoOffer(false);
		/* Initialize the ConnectionError UI */
		linlaConnectionError = (LinearLayout) findViewById(R.id.linlaConnectionError);

		/* Initialize the Progress Bar UI */
		linlaProgressBar = (LinearLayout) findViewById(R.id.linlaProgress);

		/* Initialize the Offer List */
		offersList = new ArrayList<HashMap<String, String>>();

		// The first query has no users filter (null), so friendQuery is false and no friends
		// parameter is sent.
		try {
			processUserQueryV2(null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	

		// Found through the activity after initActionBar installed the custom action bar view; it
		// opens SearchSettingActivity.
		ImageButton settingButton = (ImageButton) findViewById(R.id.action_bar_settings);    
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchResultActivity.this,SearchSettingActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Runs on the main thread from GetHints.onPostExecute: a new adapter over hintList is set and
	 * the dropdown is sized to its rows. It is shown only if the box still holds text, since the
	 * text may have been cleared while hints were loading.
	 */
	private void populateAutoComplete() {
		Log.i("com.garmero","In autocomplete");
		adapter = new ArrayAdapter<String> (this,R.layout.search_suggestion_dropdown_list_item,hintList);
		adapter.notifyDataSetChanged();
		dropDownListView.setAdapter(adapter);

		/* Setting list height according to number of items*/
		setListViewHeightBasedOnChildren(dropDownListView);
		changingText = searchBox.getText().toString();
		if(changingText.length() == 0)
		{
			dropDownListView.setVisibility(View.GONE);
		}
		else{
			Log.i("com.garmero","dropdownlistvisible");
			dropDownListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fixes the list's height to the sum of every row's measured height plus the dividers between
	 * rows, so all rows show without the list scrolling itself. Each row is built with getView and
	 * measured unconstrained (0, 0). For example, three rows of 40 px with 2 px dividers give 40 *
	 * 3 + 2 * 2 = 124 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int i = 0;
			final int loop;
			loop = listAdapter.getCount();
			for (i = 0; i < loop; i++) {  
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}


	/**
	 * Fills the drawer list and handles its clicks. Position 1 is the unfiltered search, positions
	 * 2 to groups count + 1 are the groups in GroupAPI order, groups count + 2 is all contacts,
	 * and positions beyond that are single contacts from ContactAdapterDrawer.
	 */
	public void drawerSearchResult(ListView listView,final Context context)
	{
		listView.setBackgroundColor(Color.BLACK);
		// An alpha of 200 out of 255 makes the black background partly see-through.
		listView.getBackground().setAlpha(200);
		DrawerAdapter d = new DrawerAdapter(context);
		listView.setAdapter(d.getAdapter(listView));

		final int length = d.length;
		Vector<Intent> intents = new Vector<Intent>();
		int i = 0;
		final Vector<GroupDetails> gd = GroupAPI.get(context);
		for(final GroupDetails cd : gd)
		{
			final Intent intent = new Intent(context,ViewGroupActivity.class);
			intent.putExtra("group_number", i++);
			intents.add(intent);
		} 
		final ContactAPI cp = new ContactAPI(context);
		final Vector<ContactDetails> con = cp.get();
		for(final ContactDetails cd : con)
		{
			Intent intent = new Intent(context,ViewGroupActivity.class);
			intent.putExtra("group_number", cd.phoneno);
			i++;
			intents.add(intent);
		}
		intents.add(new Intent(context,UngroupedFriendsActivity.class));

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				linlafriendno = (LinearLayout) findViewById(R.id.linlafriendno);
				linlafriendno.setVisibility(View.GONE);
				LinearLayout nooffer = (LinearLayout)findViewById(R.id.noOffers);
				nooffer.setVisibility(View.GONE);
				// Every click starts a fresh range at 0 to 10 with eol 0 and rebuilds the friends
				// filter from scratch.
				stop =10;
				start = 0;
				eol =0;
				friendflag = true;
				users.clear();
				if(position == 1)
				{
					mDrawerLayout.closeDrawers();
					try {
						processUserQueryV2(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else if(position > 1 && position - 2 < gd.size() )
				{
					// Group members are sent as the friends filter; an empty group shows the
					// no-friends view with an invite action instead of querying.
					for(String member : gd.get(position-2).members)
					{
						users.add(member);
					}
					mDrawerLayout.closeDrawers();
					if(users.isEmpty())
					{
						linlaConnectionError = (LinearLayout) findViewById(R.id.linlaConnectionError);
						linlaConnectionError.setVisibility(View.GONE);
						ListView lv= (ListView)findViewById(R.id.listView1);  
						lv.setVisibility(View.GONE);
						findViewById(R.id.GButton).setVisibility(View.GONE);
						linlafriendno = (LinearLayout) findViewById(R.id.linlafriendno);
						linlafriendno.setVisibility(View.VISIBLE);
						flagnreg = false;
						TextView inviteNow = (TextView) findViewById(R.id.inviteNow);
						inviteNow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String msg = "Hey! You should try this app called Paise Bachalo. https://play.google.com/store/apps/details?id=com.garmero.app";
								// Shares a plain-text invite through the system chooser.
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
								intent.putExtra(Intent.EXTRA_SUBJECT, "paisebachalo");
								context.startActivity(Intent.createChooser(intent,"Ask to join"));
							}
						});
					}else{
						try {
							processUserQueryV2(users);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				else if(position-2 == gd.size())
				{
					// All contacts that ContactAdapterDrawer lists are sent together as the
					// friends filter.
					ContactAdapterDrawer cd = new ContactAdapterDrawer(SearchResultActivity.this,false,true,false);
					for(ContactDetails contact : cd.userContacts)
					{
						users.add(contact.phoneno);
					}
					mDrawerLayout.closeDrawers();

					try {
						processUserQueryV2(users);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else
				{
					ContactAdapterDrawer cd = new ContactAdapterDrawer(SearchResultActivity.this,false,true,false);
					ArrayList<String> list = new ArrayList<String>();
					for(ContactDetails contact : cd.userContacts)
					{
						list.add(contact.phoneno);
					}
					// Index example: with 3 groups, drawer position 7 selects the contact at 7 -
					// (3 + 3) = 1 in ContactAdapterDrawer's list.
					String number = list.get(position-(gd.size()+3));
					// The number is checked against ContactAPI's contacts; a match marked not
					// registered leads to the invite view rather than a query.
					for(ContactDetails cc : con)
					{
						if(cc.phoneno.equals(number) && cc.regisetered==false)
						{
							flagnreg = true;
						}
					}
					users.add(number);
					mDrawerLayout.closeDrawers();
					if(flagnreg == true)
					{
						linlaConnectionError = (LinearLayout) findViewById(R.id.linlaConnectionError);
						linlaConnectionError.setVisibility(View.GONE);
						ListView lv= (ListView)findViewById(R.id.listView1);  
						lv.setVisibility(View.GONE);
						findViewById(R.id.GButton).setVisibility(View.GONE);
						linlafriendno = (LinearLayout) findViewById(R.id.linlafriendno);
						linlafriendno.setVisibility(View.VISIBLE);
						// Cleared at once so the next click starts with it unset.
						flagnreg = false;
						TextView inviteNow = (TextView) findViewById(R.id.inviteNow);
						inviteNow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String msg = "Hey! You should try this app called Paise Bachalo :P . https://play.google.com/store/apps/details?id=com.garmero.app";
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
								intent.putExtra(Intent.EXTRA_SUBJECT, "paisebachalo");
								context.startActivity(Intent.createChooser(intent,"Ask to join"));
							}
						});
					}else{
						try {
							linlafriendno = (LinearLayout) findViewById(R.id.linlafriendno);
							linlafriendno.setVisibility(View.GONE);
							processUserQueryV2(users);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}


	/* V2*/
	/*Process The user query and display the result in the list*/
	public void processUserQueryV2(final Vector<String> users) throws UnsupportedEncodingException{
		// Clears the no-offers panel, builds the request and replaces the list with the reply.
		// friendQuery follows users: null means no filter, otherwise each number is joined with a
		// trailing semicolon, so numbers a and b become "a;b;".
		showNoOffer(false);
		friendQuery = true;
		String st = "";
		if(users == null){
			friendQuery = false;
		}
		else{
			for(String user : users)
			{
				st = st+user+";";
			}
		}
		// The params encode the query; without com.garmero.app.SEARCH_QUERY no q is sent.
		String searchQuery = getIntent().getStringExtra("com.garmero.app.SEARCH_QUERY");
		// Called from the main thread, so the handler's callbacks run there as well and can touch
		// views.
		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("q", searchQuery);
		params.put("start", String.valueOf(start));
		params.put("stop", String.valueOf(stop));
		params.put("eol", String.valueOf(eol));
		if(friendQuery)
			params.put("friends",st);

		try{
			// Coordinates and radius are added inside one try: a null location or a failing radius
			// store skips the rest of this block, logs, and the request still goes out with
			// whatever was already added.
			params.put("longitude", ""+location.getLongitude());
			params.put("latitude", ""+location.getLatitude());
			RestAPI restAPI = new RestAPI(getBaseContext());
			RestContainer rc = restAPI.get();
			Log.i("com.garmero.app","Params "+location.getLongitude()+" "+location.getLatitude()+" "+rc.gpsRadius);
			// A stored radius of 0 counts as unset: 2 is saved and sent, so later requests send
			// the stored value.
			if(rc.gpsRadius == 0)
			{
				restAPI.addGpsRadius(2);
				params.add("radius", "2");
			}
			else
				params.add("radius", rc.gpsRadius+"");
		}catch(Exception e){
			Log.i("com.garmero.app","Error in radius");
		}
		params.put("username", new SessionManager(getBaseContext()).getUserSession());
		/*Send Network request to the server */

		String url = Constants.BASE_URL + "offers/searchnewv2/";
		// The reply is parsed in onSuccess; a failure shows the connection-error view with a retry
		// link.
		myClient.post(url, params,new JsonHttpResponseHandler()
		{
			@Override
			public void onStart() {
				// Hides the list and error view and shows the progress bar while the request runs.
				super.onStart();
				/* Hide ConnectionError UI And Show Progress Bar*/

				linlaConnectionError.setVisibility(View.GONE);
				linlaProgressBar.setVisibility(View.VISIBLE);

				ListView lv= (ListView)findViewById(R.id.listView1);  
				lv.setVisibility(View.GONE);
				findViewById(R.id.GButton).setVisibility(View.GONE);


			}


			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				/* show connection error and hide the progressbar */
				linlaProgressBar.setVisibility(View.GONE);
				linlaConnectionError.setVisibility(View.VISIBLE);	

				TextView retryNow = (TextView) findViewById(R.id.retryNow);
				// Retry restarts at range 0 to 10 with eol 0 and the same users filter.
				retryNow.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							start = 0 ;
							stop = 10;
							eol = 0;
							processUserQueryV2(users);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

				super.onFailure(statusCode, headers, responseBody, error);
				Log.i("com.garmero.app","Call failed "+ statusCode+" "+headers+"  "+ responseBody+" "+error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				/* Start parsing the JSON data */
				findViewById(R.id.GButton).setVisibility(View.GONE);

				try {
					offersJSONArray = response.getJSONArray("offers");

					// While friendflag is false, the offers from the last appended range
					// (offersJSONArray2) are added after this reply's offers.
					if(friendflag == false)
					{
						if(offersJSONArray2!=null)
						{
							for(int i=0;i<offersJSONArray2.length();i++)
							{
								JSONObject offer = offersJSONArray2.getJSONObject(i);
								offersJSONArray.put(offer);
							}
						}
					friendflag = false;
					}
					// offersList is refilled from scratch for every reply.
					if (!offersList.isEmpty()) {
						offersList.clear();
					}

					// The first offer carries the total count and eolreturn. An empty offers array
					// is the end of the list; it throws here, leaving offersList empty.
					if(offersJSONArray.length() == 0)
						eolreturnnumber = 123456789;
					JSONObject counting = offersJSONArray.getJSONObject(0);
					count = counting.getString(TAG_COUNT);
					eolreturn = counting.getString(TAG_EOLRETURN);
					try{
						// A count that isn't a number leaves countnumber at its previous value
						// (10 initially).
						countnumber = Integer.parseInt(count);
					}catch(NumberFormatException nfe){
					}
					eolreturn = counting.getString(TAG_EOLRETURN);
					try{
						eolreturnnumber = Integer.parseInt(eolreturn);
					}catch(NumberFormatException nfe){
					}
					// Builds one row map per offer, keyed by the JSON tag names that the adapter's
					// from-array lists.
					for(int i=0;i<offersJSONArray.length();i++){

						/* Getting each offer in search result*/
						JSONObject offer = offersJSONArray.getJSONObject(i);
						Log.i("com.garmero.app","in loop");
						// Storing each json item in variable

						String offerName = offer.getString(TAG_OFFER_NAME);
				    	String offerHeading = offer.getString(TAG_OFFER_HEADING);
				    	String offerDetails= offer.getString(TAG_OFFER_DETAILS);
				    	String merchant = offer.getString(TAG_MERCHANT);
				    	String bank = offer.getString(TAG_BANK);
				    	String date= offer.getString(TAG_OFFER_END_DATE);
						String offerEndDate = "Offer Valid till "+date;
						String merchantlogo = offer.getString(TAG_MERCHANT_LOGO);
						String banklogo = offer.getString(TAG_BANK_LOGO);

						// The text "null" from the server marks a missing field: name and heading
						// fill in from each other, and missing details show as "--".
						if (offerName.equalsIgnoreCase("null") && !offerHeading.equalsIgnoreCase("ull")) {
							offerName = offerHeading;
						}
						if (offerHeading.equalsIgnoreCase("null") && !offerName.equalsIgnoreCase("null")) {
							offerHeading = offerName;
						}
						if (offerDetails.equalsIgnoreCase("null")) {
							offerDetails = "--";
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_OFFER_NAME, offerName);
						map.put(TAG_OFFER_HEADING, offerHeading);
						map.put(TAG_OFFER_DETAILS, offerDetails);
						map.put(TAG_MERCHANT, merchant);
						map.put(TAG_OFFER_END_DATE, offerEndDate);
						map.put(TAG_BANK, bank);
						map.put(TAG_BANK_LOGO, banklogo);
						map.put(TAG_MERCHANT_LOGO, merchantlogo);
						map.put(TAG_WEB_LINK, offer.getString(TAG_WEB_LINK));
						// Latitude and longitude are read only in nearby mode; there, an offer
						// without them throws, ending the loop with the rows built so far.
						if(!flag.equalsIgnoreCase("default") || flag.equalsIgnoreCase("")){
							Log.i("com.garmero.app","in gps loop above");
							String lat = offer.getString(TAG_LATITUDE);
							String lng =offer.getString(TAG_LONGITUDE);
							map.put(TAG_LATITUDE, lat);
							map.put(TAG_LONGITUDE,lng );
							Log.i("com.garmero.app","in gps loop");
						}
						// adding HashList to ArrayList
						offersList.add(map);
						Log.i("com.garmero.app","added to map");
					}
				} catch (JSONException e) {                    
					e.printStackTrace();
				}
				catch (Exception e) {                    
					e.printStackTrace();
				}	


				ListView lv = (ListView)findViewById(R.id.listView1);
				lv.setDivider(null);
				lv.setDividerHeight(0);

				lv.setVisibility(View.VISIBLE);
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				linlaProgressBar.setVisibility(View.GONE);
				Log.i("com.garmero.app",""+offersJSONArray);
				Log.i("com.garmero.app", "OfferList " + offersList.size());
				// Default mode uses the adapter with its last argument false, nearby mode with
				// true.
				if(flag.equalsIgnoreCase("default") && !flag.equalsIgnoreCase(""))
				{
					/* Adapter for the dynamic list view */
					Log.i("com.garmero.app","Not In nearme");
					adapterf =new CustomOffersListAdapter(SearchResultActivity.this,offersJSONArray,offersList,R.layout.offer_list_item,
							new String[] {TAG_OFFER_NAME, TAG_OFFER_HEADING, TAG_OFFER_DETAILS,TAG_MERCHANT,TAG_OFFER_END_DATE,TAG_BANK },
							new int[] { R.id.offerName, R.id.offerDetailHeading, R.id.offerDetails,R.id.merchant,R.id.offerEndDate,R.id.Bank},false);

				}else{
					Log.i("com.garmero.app","In nearme");
					adapterf =new CustomOffersListAdapter(SearchResultActivity.this,offersJSONArray,offersList,R.layout.offer_list_item,
							new String[] {TAG_OFFER_NAME, TAG_OFFER_HEADING, TAG_OFFER_DETAILS,TAG_MERCHANT,TAG_OFFER_END_DATE,TAG_BANK },
							new int[] { R.id.offerName, R.id.offerDetailHeading, R.id.offerDetails,R.id.merchant,R.id.offerEndDate,R.id.Bank},true);

				}
				/* Updating the List view */
				lv.setAdapter(adapterf);

				((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();

				/* If the results are empty, show the no-offer view or query the next range*/
				if(adapterf.getCount() == 0){
					// An empty reply set eolreturnnumber to 123456789, and that value shows the
					// no-offers panel instead of querying again.
					if(eolreturnnumber == 123456789)
					{
						Log.i("com.garmero.app","Notfound call success");
						findViewById(R.id.searchbox_nearme).setVisibility(View.GONE);
						lv.setVisibility(View.GONE);
						showNoOffer(true);
					}
					else if(stop < countnumber)
					{
						// Skips ahead while stop is below the total: multiply is 10 when the count
						// is under 100, otherwise (count / 100) * 100. With count 250 and stop 10,
						// start becomes 11 and stop 11 + 200 = 211; with count 50, stop becomes
						// 21. Each empty range triggers another request until rows arrive or stop
						// reaches the count.
						start = stop+1;
						int multiply = countnumber/100;
						if(multiply == 0)
						{
							multiply = 10;
						}
						else
						{ 
							multiply = multiply*10*10;
						}
						stop = start +multiply;
						try {
							processUserQueryV2(users);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else
					{
						// Once the range passes the count with no rows, paging restarts at 0 to 10
						// with the eol value the server returned.
						start = 0 ;
						stop = 10;
						eol = eolreturnnumber;
						try {
							processUserQueryV2(users);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				else{
					// Rows arrived: the list fills its parent and the drawer button appears.
					RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
					pm.setMargins(0,0,0,0);
					lv.setLayoutParams(pm);
					findViewById(R.id.GButton).setVisibility(View.VISIBLE);
				}

				View mi = findViewById(R.id.GButton);
				// The floating button opens the drawer.
				mi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDrawerLayout.openDrawer(Gravity.LEFT);
					}
				});

				/* If Scrolled, load more items*/

				lv.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						// Loads more only when the last row is visible, no range is loading, the
						// results did not end empty and the list has rows.
						final int lastItem = firstVisibleItem + visibleItemCount;
						if (lastItem == totalItemCount) {
							//Last Item Is Visible;
							if(loadingMore == false && eolreturnnumber != 123456789 && adapterf.getCount() != 0)
							{
								try {
									// The step here is ten times smaller than in the empty-reply
									// case: count 250 and stop 10 give start 11, multiply 2 * 10 =
									// 20 and stop 31; under 100 it stays 10.
									start = stop +1;
									int multiply = countnumber/100;
									if(multiply == 0)
									{
										multiply = 10;
									}
									else
									{ 
										multiply = multiply*10;
									}
									stop = start +multiply;
									// A changed eolreturn overrides that step and restarts at 0 to
									// 10 with the new eol.
									if(eol != eolreturnnumber)
									{
										start =0;
										stop =10;
										eol = eolreturnnumber;
									}
									// The start, stop and eol fields are updated before the
									// request, so the next scroll steps on from this range.
									processUserQueryV3(users,start,stop,eol);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							
						}	
					}
				});
			}
		});
	}

	/* V3*/
	/*Process The user query for the next range and append the result to the list*/
	public void processUserQueryV3(final Vector<String> users, final int start1,final int stop1, final int eol1) throws UnsupportedEncodingException{
		// Requests one further range and appends it instead of replacing the list. It takes the
		// range as arguments rather than reading the fields, so a retry resends exactly the range
		// that failed.
		friendQuery = true;
		loadingMore = true;

		String st = "";
		if(users == null){
			friendQuery = false;
		}
		else{
			for(String user : users)
			{
				st = st+user+";";
			}
		}

		// button3 and the GButton image show a loading state until the reply arrives.
		final Button sidebutton = (Button) findViewById(R.id.button3);
		sidebutton.setText("Loading more offers :D");
		sidebutton.setVisibility(View.VISIBLE);
		findViewById(R.id.GButton).setVisibility(View.VISIBLE);
		ImageView mi = (ImageView) findViewById(R.id.GButton);
		mi.setImageResource(R.drawable.loading);
		String searchQuery = getIntent().getStringExtra("com.garmero.app.SEARCH_QUERY");
		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("q", searchQuery);
		params.put("start", String.valueOf(start1));
		params.put("stop", String.valueOf(stop1));
		params.put("eol", String.valueOf(eol1));
		if(friendQuery)
			params.put("friends",st);

		try{
			params.put("longitude", ""+location.getLongitude());
			params.put("latitude", ""+location.getLatitude());
			RestAPI restAPI = new RestAPI(getBaseContext());
			RestContainer rc = restAPI.get();
			Log.i("com.garmero.app","Params "+location.getLongitude()+" "+location.getLatitude()+" "+rc.gpsRadius);
			if(rc.gpsRadius == 0)
			{
				restAPI.addGpsRadius(2);
				params.add("radius", "2");
			}
			else
				params.add("radius", rc.gpsRadius+"");
		}catch(Exception e){
			Log.i("com.garmero.app","Error in radius");
		}
		params.put("username", new SessionManager(getBaseContext()).getUserSession());
		/*Send Network request to the server */

		String url = Constants.BASE_URL + "offers/searchnewv2/";
		myClient.post(url, params,new JsonHttpResponseHandler()
		{
			@Override
			public void onStart() {
				loadingMore = true;
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {

				/* Start parsing the JSON data */
				loadingMore  = true;
				try {
					// The range is kept in offersJSONArray2, and its offers are appended to
					// offersJSONArray.
					offersJSONArray2 = response.getJSONArray("offers");
					
					if(offersJSONArray2!=null)
					{
						for(int i=0;i<offersJSONArray2.length();i++)
						{
							JSONObject offer = offersJSONArray2.getJSONObject(i);
							offersJSONArray.put(offer);
						}
					}
					// As in processUserQueryV2, an empty range throws here; the catch skips to
					// restoring the buttons, and returnRes still runs.
					JSONObject counting = offersJSONArray2.getJSONObject(0);
					count = counting.getString(TAG_COUNT);
					eolreturn = counting.getString(TAG_EOLRETURN);
					try{
						countnumber = Integer.parseInt(count);
					}catch(NumberFormatException nfe){
					}
					eolreturn = counting.getString(TAG_EOLRETURN);
					try{
						eolreturnnumber = Integer.parseInt(eolreturn);
					}catch(NumberFormatException nfe){
					}


					for(int i=0;i<offersJSONArray2.length();i++){

						/* Getting each offer in search result*/
						JSONObject offer = offersJSONArray2.getJSONObject(i);
						Log.i("com.garmero.app","in loop");
						// Storing each json item in variable

						String offerName = offer.getString(TAG_OFFER_NAME);
				    	String offerHeading = offer.getString(TAG_OFFER_HEADING);
				    	String offerDetails= offer.getString(TAG_OFFER_DETAILS);
				    	String merchant = offer.getString(TAG_MERCHANT);
				    	String bank = offer.getString(TAG_BANK);
				    	String date= offer.getString(TAG_OFFER_END_DATE);
				    	String offerCount = offer.getString(TAG_COUNT);
				    	String offerEolreturn = offer.getString(TAG_EOLRETURN);
				    	// Each appended offer carries its own count and eolreturn, so countnumber
				    	// and eolreturnnumber end up holding the values of the last offer in the
				    	// range.
				    	try{
							eolreturnnumber = Integer.parseInt(offerEolreturn);
						}catch(NumberFormatException nfe){
						}
				    	try{
							countnumber = Integer.parseInt(offerCount);
						}catch(NumberFormatException nfe){
						}
						String offerEndDate = "Offer Valid till "+date;
						String merchantlogo = offer.getString(TAG_MERCHANT_LOGO);
						String banklogo = offer.getString(TAG_BANK_LOGO);

						if (offerName.equalsIgnoreCase("null") && !offerHeading.equalsIgnoreCase("ull")) {
							offerName = offerHeading;
						}
						if (offerHeading.equalsIgnoreCase("null") && !offerName.equalsIgnoreCase("null")) {
							offerHeading = offerName;
						}
						if (offerDetails.equalsIgnoreCase("null")) {
							offerDetails = "--";
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_OFFER_NAME, offerName);
						map.put(TAG_OFFER_HEADING, offerHeading);
						map.put(TAG_OFFER_DETAILS, offerDetails);
						map.put(TAG_MERCHANT, merchant);
						map.put(TAG_OFFER_END_DATE, offerEndDate);
						map.put(TAG_BANK, bank);
						map.put(TAG_BANK_LOGO, banklogo);
						map.put(TAG_MERCHANT_LOGO, merchantlogo);
						map.put(TAG_WEB_LINK, offer.getString(TAG_WEB_LINK));
						if(!flag.equalsIgnoreCase("default") || flag.equalsIgnoreCase("")){
							Log.i("com.garmero.app","in gps loop above");
							String lat = offer.getString(TAG_LATITUDE);
							String lng =offer.getString(TAG_LONGITUDE);
							map.put(TAG_LATITUDE, lat);
							map.put(TAG_LONGITUDE,lng );
							Log.i("com.garmero.app","in gps loop");
						}
						// adding HashList to ArrayList
						offersList.add(map);
						adapterf =new CustomOffersListAdapter(SearchResultActivity.this,offersJSONArray,offersList,R.layout.offer_list_item,
								new String[] {TAG_OFFER_NAME, TAG_OFFER_HEADING, TAG_OFFER_DETAILS,TAG_MERCHANT,TAG_OFFER_END_DATE,TAG_BANK },
								new int[] { R.id.offerName, R.id.offerDetailHeading, R.id.offerDetails,R.id.merchant,R.id.offerEndDate,R.id.Bank},false);

						fail = true;
					}
				}	catch (JSONException e) {                    
					e.printStackTrace();
				}
				catch (Exception e) {                    
					e.printStackTrace();
				}
				// Restores the drawer button image and action once the range finishes, whether or
				// not parsing succeeded.
				sidebutton.setVisibility(View.GONE);
				findViewById(R.id.GButton).setVisibility(View.VISIBLE);
				ImageView mi = (ImageView) findViewById(R.id.GButton);
				mi.setImageResource(R.drawable.friendss);
				mi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDrawerLayout.openDrawer(Gravity.LEFT);
					}
				});

				// returnRes refreshes the list and clears loadingMore; until then the scroll
				// listener stays idle.
				runOnUiThread(returnRes);	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// loadingMore stays true after a failure, so scrolling starts no range; the retry
				// image reruns the same start1, stop1 and eol1.
				loadingMore = true;
				Button sidebutton = (Button) findViewById(R.id.button3);
				sidebutton.setText("Loading Failed. Retry?");
				sidebutton.setVisibility(View.VISIBLE);
				findViewById(R.id.GButton).setVisibility(View.VISIBLE);
				ImageView mi = (ImageView) findViewById(R.id.GButton);
				mi.setImageResource(R.drawable.retry);
				mi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							processUserQueryV3(users,start1,stop1,eol1);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

			}

		});
	}

	/**
	 * Applies the app's typefaces to the views under the content root.
	 */
	private void createUI() {
		final Fonts fonts = new Fonts(this);
		fonts.setupLayoutTypefaces(this.getWindow().getDecorView()
				.findViewById(android.R.id.content));
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Null active network info counts as offline, as does a network that exists but is not
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Fetches search tag hints for changingText on a background thread and shows them in the
	 * dropdown; each keystroke or click on the box starts a new task.
	 */
	public class GetHints extends AsyncTask<String,String,Void> {

		String response = "";

		@Override
		protected Void doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			String url = Constants.BASE_URL+"offers/tags/?q="; 
			try {
				// The text is URL-encoded as UTF-8 and appended to the tags URL; any failure is
				// logged and leaves response unchanged.
				HttpGet httpGet = new HttpGet(url+URLEncoder.encode(changingText, "utf-8"));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = httpClient.execute(httpGet, responseHandler);
			} catch (Exception e) {
				Log.i("com.garmero","Error in http connection "+e.toString());
			}
			// The client is shut down after each request, whether or not it succeeded.
			httpClient.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {			
				// Expects an object holding a tags array of strings; hintList is cleared only once
				// that array parses, so a bad reply leaves the previous hints.
				JSONObject jsonResponse = new JSONObject(response);
				JSONArray jsonTags = jsonResponse.getJSONArray("tags");
				hintList.clear();
				for(int i = 0 ; i<jsonTags.length(); i++){
					hintList.add(jsonTags.getString(i));
				}

				/* Populating the suggestion list with the hints*/
				populateAutoComplete();

			} catch (Exception e) {
				Log.i("com.garmero","Error in http connection "+e.toString());
			}
		}
	}
}
