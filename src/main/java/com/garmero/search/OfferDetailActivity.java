/*
 * Shows one offer picked from the search results. Its texts come from a serialized map in the
 * "details" extra, keyed by SearchResultActivity's tag names. The cards the offer applies to come
 * from the cards array inside the JSON string in the "offers" extra, listed through
 * MyCardsListAdapter. The Roboto font is set on the layout's text views first.
 */
package com.garmero.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.cards.MyCardsListAdapter;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer: the row's texts from the "details" extra and the offer's cards from its JSON in the
 * "offers" extra.
 */
public class OfferDetailActivity extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// every menu item acts as back
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_detail);
		new Fonts(this).setupLayoutTypefaces(getWindow().getDecorView().findViewById(android.R.id.content));
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Offer");

		// The cast expects a HashMap of strings; a key absent from the map yields null, which a
		// TextView shows as empty text.
		HashMap<String, String> details = (HashMap<String, String>) getIntent().getSerializableExtra("details");
		((TextView) findViewById(R.id.offerName)).setText(details.get(SearchResultActivity.TAG_OFFER_NAME));
		((TextView) findViewById(R.id.offerDetailHeading)).setText(details.get(SearchResultActivity.TAG_OFFER_HEADING));
		((TextView) findViewById(R.id.offerDetails)).setText(details.get(SearchResultActivity.TAG_OFFER_DETAILS));
		((TextView) findViewById(R.id.merchant)).setText(details.get(SearchResultActivity.TAG_MERCHANT));
		((TextView) findViewById(R.id.Bank)).setText(details.get(SearchResultActivity.TAG_BANK));
		((TextView) findViewById(R.id.offerEndDate)).setText(details.get(SearchResultActivity.TAG_OFFER_END_DATE));

		try {
			// Malformed JSON or a missing cards key is caught below: the card list then gets no
			// adapter, while the texts set above remain.
			JSONArray cards = new JSONObject(getIntent().getStringExtra("offers")).getJSONArray(SearchResultActivity.TAG_CARDS);
			Vector<JSONObject> cardList = new Vector<JSONObject>();
			for (int i = 0; i < cards.length(); i++) {
				// Copying the entries into a Vector gives the adapter a List of card objects in
				// the server's order.
				cardList.add(cards.getJSONObject(i));
			}
			((ListView) findViewById(R.id.listView1)).setAdapter(new MyCardsListAdapter(this, cardList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
