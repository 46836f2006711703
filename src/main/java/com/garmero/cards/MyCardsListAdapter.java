/*
 * Binds a list of card JSON objects to list_item_card_details rows that show cardname, cardtype
 * and bank. The constructor chosen fixes the row mode. The JSONArray-only constructor gives each
 * row a delete button that posts username and cardid to the delete_cards endpoint and drops the
 * row when the status is "OK". The Vector constructor uses the caller's vector directly and shows
 * neither a delete button nor a checkbox. The constructor taking a JSONArray and a set of ids
 * shows a checkbox on each row and tracks unchecked card ids in the adapter's own copy of that
 * set. Rows are recycled, so getView rebinds listeners and text on every call.
 */
package com.garmero.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;

import java.util.HashSet;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardsListAdapter extends BaseAdapter {
	/**
	 * True only when the JSONArray-only constructor was used.
	 */
	boolean showDeleteButton;
	Context context;	
	/**
	 * Rows in display order; getView and the delete callback both index it by row position.
	 */
	public Vector<JSONObject> details;
	/**
	 * True only for the three-argument constructor, which is also the only one that creates
	 * unmarkedCheckBoxes.
	 */
	boolean showcheckbox;
	public HashSet<String> unmarkedCheckBoxes;// ids of cards whose checkbox is unchecked
	public MyCardsListAdapter(Context context, JSONArray jsonArray) throws JSONException 
	{
		this.context = context;
		details = new Vector<JSONObject>();
		showDeleteButton = true;
		showcheckbox = false; 
		// A non-object element throws JSONException out of the constructor, so no adapter is
		// built.
		for(int i=0;i<jsonArray.length();i++)
		{			
			details.add(jsonArray.getJSONObject(i));
		}		
	}
	public MyCardsListAdapter(Context context,Vector<JSONObject> jsonObject) throws JSONException
	{
		this.context = context;
		// The caller's vector is shared rather than copied, so its later changes show after
		// notifyDataSetChanged.
		details = jsonObject;
		showDeleteButton = false;	
		showcheckbox = false;
		
	}
	public MyCardsListAdapter(Context context,JSONArray jsonArray,HashSet<String> unmarkedcheckboxes) throws JSONException
	{
		this.context = context;
		details = new Vector<JSONObject>();
		showDeleteButton = false;	
		showcheckbox = true;
		unmarkedCheckBoxes = new HashSet<String>();
		// The ids are copied, so toggling checkboxes never alters the caller's set; callers read
		// the result through the public field.
		for(String s:unmarkedcheckboxes){unmarkedCheckBoxes.add(s);}
		for(int i=0;i<jsonArray.length();i++)
		{			
			details.add(jsonArray.getJSONObject(i));
		}
	}
	@Override
	public int getCount() {
		return details.size();
	}
	@Override
	public Object getItem(int item) {
		return details.get(item);
	}
	@Override
	public long getItemId(int itemId) {
		// Every row reports id 0, so the list has no per-row ids to tell items apart.
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		 	
		// Fonts are applied only when a row is first inflated; a recycled row keeps them.
		if (view == null) {			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_card_details, parent,false);
			Fonts fonts = new Fonts(context);
			fonts.setupLayoutTypefaces(view);
		}
		if(showcheckbox)
		{
			CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox1);
			cb.setVisibility(View.VISIBLE);
			JSONObject object = details.get(pos);
			cb.setOnCheckedChangeListener(null); // a recycled row's listener still holds its old position
			try {
				String cardid = object.getString("cardid");
				// Ids found in the set show unchecked and all other ids show checked. If "cardid"
				// is missing, a recycled checkbox keeps its old state.
				if(unmarkedCheckBoxes.contains(cardid))
				{
					cb.setChecked(false);
				}
				else{
					cb.setChecked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// The card id is read at toggle time from the position bound to this row.
						String cardid = details.get(pos).getString("cardid");
						if(isChecked)
						{
							unmarkedCheckBoxes.remove(cardid);
						}
						else
						{
							unmarkedCheckBoxes.add(cardid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}
		// In delete mode the button is left at its layout visibility; it is never hidden there, so
		// it is never shown again either.
		if(!showDeleteButton){
			Button button=(Button)view.findViewById(R.id.button1);
			button.setVisibility(Button.GONE);
		}
		else{
			Button button=(Button)view.findViewById(R.id.button1);	
		   button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncHttpClient myClient = new AsyncHttpClient();
				
				RequestParams params = new RequestParams();
				String username = new SessionManager(context).getUserSession();
				// Uses the position captured when the row was bound, read when the button is
				// clicked.
				JSONObject jsonObject=details.get(pos);
				params.put("username",username);
				try {
					// If "cardid" is missing, the request is still sent with only the username.
					params.put("cardid", jsonObject.getString("cardid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String url=Constants.BASE_URL+"offers/delete_cards/";
				myClient.post(url,params,new JsonHttpResponseHandler(){
					ProgressDialog progressDiaglog;
					@Override
					public void onStart(){
						super.onStart();
						progressDiaglog = new ProgressDialog(context);
						progressDiaglog.setMessage("Please wait");
						progressDiaglog.setIndeterminate(true);
						progressDiaglog.setCancelable(false);
						progressDiaglog.show();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progressDiaglog.dismiss();		
						Toast.makeText(context,"Server is not reachable. Please check your internet connectivity.", 
								Toast.LENGTH_LONG).show();
						super.onFailure(statusCode, headers, responseBody, error);
					}
					@Override
                   	public void onSuccess(int statusCode,org.json.JSONObject response) {
						progressDiaglog.dismiss();
						// Stays null when "status" is absent, and "OK".equals(null) is false, so
						// nothing is removed.
						String result=null;
						try {
							result = response.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if("OK".equals(result))
						{
							// Removing by position shifts later rows up; notifyDataSetChanged then
							// reruns getView, which rebinds their listeners to the new positions.
							details.remove(pos);
							MyCardsListAdapter.this.notifyDataSetChanged();						
							
						}
						
					}
				});
			}
		});
		}
		JSONObject jsonObject=details.get(pos);
		TextView cardname=(TextView)view.findViewById(R.id.cardname);
		TextView cardtype=(TextView)view.findViewById(R.id.cardtype);
		TextView bankname=(TextView)view.findViewById(R.id.bankname);
		// The fields are set in order, so a missing key stops the rest and leaves text from a
		// recycled row in place.
		try {
			cardname.setText(jsonObject.getString("cardname"));
			cardtype.setText(jsonObject.getString("cardtype"));	
			bankname.setText(jsonObject.getString("bank"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}	
}
