/*
 * Offer-list adapter built on SimpleAdapter: the base class binds each map's values to the row
 * views, and getView then adds a hidden distance label, a friends button, a details link, a web or
 * map link, a share action and the logo images. The three constructors differ in what they set:
 * only the last stores offerJSONArray and nearme, so the distance, friends and detail-click
 * behaviour run only in that form. offersList and offerJSONArray are read with the same position,
 * so they must stay parallel. init configures the shared Universal Image Loader instance used to
 * fetch the logos.
 */
package com.garmero.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomOffersListAdapter extends SimpleAdapter{
	
	JSONArray offerJSONArray;
	ArrayList<HashMap<String, String>> offersList;
	Vector<List<String>> friendList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Context mContext;
	private boolean nearme = false;

	public CustomOffersListAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// data must really be an ArrayList, or this cast throws; its maps are then read as
		// string-to-string.
		offersList=(ArrayList<HashMap<String, String>>)data;
		friendList=null;
		mContext=context;
		init();
	}

	public CustomOffersListAdapter(Context context,Vector<List<String>> friendList,List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		offersList=(ArrayList<HashMap<String, String>>)data;
		this.friendList=friendList;
		mContext=context;
		init();
	}
	
	public CustomOffersListAdapter(Context context,JSONArray offerJSONArray,List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean nearme) {
		super(context, data, resource, from, to);
		Log.i("com.garmero.app", "inconstructor " + data.size() + " " + from.length + " " + to.length);
		offersList=(ArrayList<HashMap<String, String>>)data;
		friendList=new Vector<List<String>>();
		this.nearme = nearme;
		this.offerJSONArray = offerJSONArray;
		mContext=context; 
		init();
	}
	
	/**
	 * Called from each constructor. It points the loader's unlimited disk cache at the app's data
	 * directory, with hashed file names.
	 */
	public void init(){
	
		Log.i("com.garmero.app", "In init");
		File cacheDir = new File(mContext.getApplicationInfo().dataDir);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Loading is delayed by 2000 ms, and the same placeholder drawable is shown while loading,
		// for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.imageloader)
				.delayBeforeLoading(2000)
				.showImageForEmptyUri(R.drawable.imageloader)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.imageloader).build();
	}
	
	
	@Override
	
	public View getView(final int position,View convertView,ViewGroup parent)
	{
		Log.i("com.garmero.app", "in Get view");
		
		View v= super.getView(position, convertView, parent);
		
		// A null convertView means the row was just inflated; recycled rows already carry the
		// fonts.
		if(convertView==null){
			Fonts fonts = new Fonts(mContext);
			
			fonts.setupLayoutTypefaces(v);
			
		}
		
		if(offerJSONArray != null)
		{
			//populate offer details
			
			final Vector<String> frlist=new Vector<String>();
			
			try
			{
				JSONObject offer = offerJSONArray.getJSONObject(position);
				Log.e("hola",offer.toString());
				// "dist" is formatted to two decimals, e.g. "3.14159" gives "3.14 km", but the
				// label is then hidden; a missing or non-numeric value is skipped silently.
				double dist = Double.valueOf(offer.getString("dist"));
				String st = String.format("%1.2f", dist);
				TextView tv = (TextView) v.findViewById(R.id.distance);
				tv.setText(st + " km");
				tv.setVisibility(View.GONE);
			}
			catch(Exception e)
			{
				
			}
			
			try {
				JSONObject offer = offerJSONArray.getJSONObject(position);
				// Each entry of "users" must be an object with a "username"; on a parse error, the
				// names read so far are kept.
				JSONArray friends = offer.getJSONArray("users");
				for(int i =0; i<friends.length(); i++) 
				{
					frlist.add(friends.getJSONObject(i).getString("username"));
				}
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			
			ImageButton fr = (ImageButton) v.findViewById(R.id.imageButton1);
			// The friends button shows only when at least one username was read.
			if(frlist.size() == 0)
			{
				fr.setVisibility(View.GONE);
			}
			else
			{
				fr.setVisibility(View.VISIBLE);
				fr.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) 
					{
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								mContext, android.R.layout.simple_list_item_1,
								frlist);
						ContactAPI cp = new ContactAPI(mContext);
						Vector<ContactDetails> cdlist = cp.get();
						Vector<String> users = new Vector<>();
						for(ContactDetails cd: cdlist)
						{
							// Usernames are matched against contact phone numbers; a match is
							// listed as "name (phone)", or as the phone number alone if the name
							// is empty. Usernames with no matching contact are not listed.
							for(String fr: frlist)
							{
								if(fr.equals(cd.phoneno))
								{
									if(cd.name!=null && !cd.name.equals(""))
									{
										users.add(cd.name+" ("+cd.phoneno+")");
									}
									else
										users.add(cd.phoneno);
								}
							}
						}
						final CharSequence[] items = users.toArray(new CharSequence[users.size()]);					
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Friends who have this offer");
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    // Tapping a name does nothing; the dialog is only for display.
						    public void onClick(DialogInterface dialog, int item) {}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
			
			v.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					Intent intent = new Intent(mContext, OfferDetailActivity.class);
					
					// The row's map goes under "details" and the offer's JSON text under "offers";
					// if the JSON read fails, the activity still starts without "offers".
					intent.putExtra("details", offersList.get(position));
					try 
					{
						intent.putExtra("offers", offerJSONArray.getJSONObject(position).toString());
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					mContext.startActivity(intent);
				}
			});
		}		
		
		final HashMap<String, String> values = offersList.get(position);
		
		String url = values.get("weblink");
		if(!url.startsWith("http://") && !url.startsWith("https://"))
		{
			url = "http://" + url;
		}
		
		final String finalurl = url;
		
		TextView tv2 = (TextView) v.findViewById(R.id.textView2);
		if(nearme == true)
			tv2.setText("View on Map");
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				// In near-me mode, the tap opens a maps search for the merchant name plus the
				// offer heading, URI-encoded; lat and lng are only logged.
				if(nearme)
				{
					String mTitle = values.get("merchant_name");
					String lng = values.get("lng");
					String lat = values.get("lat");
					String mDetail = values.get("offer_detail_heading");
					
					String address = mTitle + " " + mDetail;
					Log.i("com.garmero.app", "lat: " + lat + " long: " + lng);
					String geoUri = "http://www.google.co.in/maps/search/" +Uri.encode(address);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
					mContext.startActivity(mapIntent);
				}
				else
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalurl));
					mContext.startActivity(browserIntent);
				}
				
			}
		});
		
		// The share text is the offer name and heading followed by the store link; it is sent as a
		// plain-text ACTION_SEND through a chooser.
		final String msg = "\nHey!\n " + values.get("offer_name")
				+ "\n" + values.get("offer_detail_heading") +"\n"+ "https://play.google.com/store/apps/details?id=com.garmero.app";
		ImageView sharebutton = (ImageView) v.findViewById(R.id.imageView3);
		sharebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				intent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"Great offer on Paise Bachalo");
				mContext.startActivity(Intent.createChooser(intent,
						"Share Offer"));
			}
		});
		
		String bankurl = Constants.BASE_URL + "offers/image/?q=" +values.get("bank_logo");
		String merchanturl = Constants.BASE_URL + "offers/image/?q=" +values.get("merchant_logo");
				
		ImageView merchantlogo = (ImageView)v.findViewById(R.id.imageView1); 
		ImageView banklogo = (ImageView) v.findViewById(R.id.imageView2);
		
		// A missing or empty logo key shows a local drawable instead of a fetch; setting it also
		// replaces any image left on a recycled row.
		if(values.get("bank_logo")!=null && values.get("bank_logo").length()>0)
		{
			imageLoader.displayImage(bankurl, banklogo, options);
		}		
		else
		{
			banklogo.setImageResource(R.drawable.imageloader2);
		}
		if(values.get("merchant_logo")!=null && values.get("merchant_logo").length()>0)
			imageLoader.displayImage(merchanturl, merchantlogo, options);
		else
			merchantlogo.setImageResource(R.drawable.imageloader);
			
		
		
		return v;
	}

}
