/*
 * Shows the signed-in user's saved cards. On create, and again on each resume, it posts the
 * session username to the get_my_cards endpoint and fills the list with a MyCardsListAdapter built
 * from the returned "cards" array. A progress dialog that cannot be cancelled blocks the screen
 * while the request runs. On failure a refresh panel appears whose image repeats the same request;
 * an empty result swaps the add and back buttons for an empty-state panel. The add button and the
 * empty-state text both open BankCardActivity and close this screen.
 */
package com.garmero.cards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class MyCardsActivity extends ActionBarActivity {
	protected LinearLayout linlaConnectionError;


	/**
	 * Any selected item, including the up arrow enabled in initActionBar, leads to onBackPressed
	 * before the default handling runs.
	 */
	@Override public boolean onOptionsItemSelected (MenuItem item)
	{
		item.getItemId();
		onBackPressed();

		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the list is fetched again whenever the
		// screen comes back to the front.
		initList();			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_mycards);
		
		
		// Must follow setContentView, because createUI walks the inflated content view to apply
		// fonts.
		createUI();
		initActionBar("My Cards");

		Button button=(Button)findViewById(R.id.button1);
		button.setVisibility(LinearLayout.VISIBLE);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(MyCardsActivity.this,BankCardActivity.class);
				MyCardsActivity.this.startActivity(intent);
				// Finishing removes this screen from the back stack, so it is not left beneath the
				// card form.
				MyCardsActivity.this.finish();

			}
		});
		
		Button buttonback = (Button) findViewById(R.id.back);
		buttonback.setVisibility(Button.VISIBLE);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCardsActivity.this.finish();
			}
		});
		
		
		initList();

	}

	/**
	 * Each call builds a new client and response handler, so a retry gets its own progress dialog
	 * and its own panel references.
	 */
	private void initList() {
		AsyncHttpClient myClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String username = new SessionManager(MyCardsActivity.this).getUserSession();
		params.put("username",username);
		String url=Constants.BASE_URL+"offers/get_my_cards/";
		myClient.post(url,params,new JsonHttpResponseHandler(){
			ProgressDialog progressDiaglog;
			// Looked up when the handler is constructed on the UI thread, before onStart hides the
			// panel for a new attempt.
			LinearLayout linlaConnectionError=(LinearLayout)findViewById(R.id.refresh);
			@Override
			public void onStart(){
				linlaConnectionError.setVisibility(View.GONE);
				super.onStart();
				// Dismissed in both onFailure and onSuccess, which is what unblocks the screen
				// after the non-cancellable dialog.
				progressDiaglog = new ProgressDialog(MyCardsActivity.this);
				progressDiaglog.setMessage("Please wait");
				progressDiaglog.setIndeterminate(true);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDiaglog.dismiss();
				LinearLayout linlaConnectionError = (LinearLayout) findViewById(R.id.refresh);
				linlaConnectionError.setVisibility(View.VISIBLE);
				ImageView imageButton = (ImageView) findViewById(R.id.RButton);
				imageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retrying calls initList again, which hides this panel in onStart and
						// shows a fresh dialog.
						initList();
					}
				});
				Toast.makeText(getBaseContext(),
						"Server is not reachable. Please check your internet connectivity.",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseBody, error);
			}
			@Override
          	public void onSuccess(int statusCode, org.json.JSONObject response) {
                // Clears a refresh panel left visible by an earlier failed attempt.
                linlaConnectionError.setVisibility(View.GONE);
				progressDiaglog.dismiss();
				try {	    			
					String result=response.getString("status");
					// Any other status, or a JSONException, leaves the list as it was with no
					// message beyond the printed stack trace.
					if(result.equals("OK"))
					{				
						JSONArray cards=response.getJSONArray("cards");
						MyCardsListAdapter adapter=new MyCardsListAdapter(MyCardsActivity.this,cards);						
						ListView lv=(ListView)findViewById(R.id.listView1);						
						lv.setAdapter(adapter);
						
						if(adapter.getCount() == 0){
							// The handler's field now points to the empty-state panel. This
							// affects only this handler, since every request gets a new one.
							linlaConnectionError=(LinearLayout)findViewById(R.id.linlaConnectionError);
							linlaConnectionError.setVisibility(View.VISIBLE);
							Button plusBtn=(Button)findViewById(R.id.button1);
							// With both buttons hidden, tapping the description text is the only
							// way shown here to add a card.
							plusBtn.setVisibility(View.GONE);
							Button backBtn=(Button)findViewById(R.id.back);
							backBtn.setVisibility(View.GONE);
							TextView connectionDesc = (TextView)findViewById(R.id.connectionDescription);
							
							connectionDesc.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent= new Intent(MyCardsActivity.this,BankCardActivity.class);
									MyCardsActivity.this.startActivity(intent);
									MyCardsActivity.this.finish();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  				
            }	
		});
	}
	private void createUI() {
		Fonts fonts = new Fonts(this);
		fonts.setupLayoutTypefaces(this.getWindow().getDecorView().findViewById(android.R.id.content));		
	}

	public void initActionBar(String title)
	{
		// Throws if the theme provides no support action bar, because the result is used without a
		// null check.
		ActionBar ab = getSupportActionBar(); 
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(title);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		try
		{
			// When the platform title view is not found, findViewById returns null and the
			// resulting exception is swallowed, so the title keeps its default font.
			int titleId = getResources().getIdentifier("action_bar_title", "id",
					"android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			// TextView.setTextSize(float) takes scaled pixels, so 18 follows the user's font-size
			// setting.
			yourTextView.setTextSize(18);
		} catch (Exception e)
		{

		}
	}


}
