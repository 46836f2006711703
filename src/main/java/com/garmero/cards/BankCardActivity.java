/*
 * Lets the user pick a bank and a card type from two spinners filled by a server request, then
 * loads the matching cards into a grid and posts the chosen cards' ids for the logged-in user.
 * onCreate hides the grid, clears the shared selection set, requests the bank and card-type lists,
 * and wires the listeners. getCardDetails replaces `cards` and installs a new BankCardGridAdapter,
 * whose constructor clears the static selectedCards. The submit button maps those selected
 * positions back into `cards` to build the id string. Each request shows a non-cancelable progress
 * dialog that its success and failure handlers dismiss.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.app.SessionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends ActionBarActivity 
{
	/**
	 * Reset to -1 before each new grid adapter.
	 */
	public static int cardselected=-1;
	String banknamesel="";
	String cardtypesel="";
	Vector<CardContainer> cards=new Vector<CardContainer>(); //cards returned for the selected bank and card type
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();
        // Every item that reaches this method, including the up arrow enabled in initActionBar,
        // goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	private void createUI() 
    {
        // Passes the content root to the Fonts helper, so this must run after setContentView has
        // inflated the layout.
        Fonts fonts = new Fonts(getBaseContext());
        fonts.setupLayoutTypefaces(getWindow().getDecorView().findViewById(android.R.id.content));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);
		createUI();
		initActionBar();
		
		GridView gv=(GridView)findViewById(R.id.gridView1);
		// The grid stays hidden until a card query answers.
		gv.setVisibility(View.GONE);
		BankCardGridAdapter.selectedCards=new HashSet<Integer>(); // no grid yet: nothing selected
		// The request is asynchronous, so both spinners stay empty until its success handler sets
		// their adapters.
		getBankDetails();
		
		final Spinner spbank=(Spinner)findViewById(R.id.spinner1);
		final Spinner spcardtype=(Spinner)findViewById(R.id.spinner2);
		
		spbank.setOnItemSelectedListener(new OnItemSelectedListener() 
				{
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
                    {
                		// Position 0 is the "Bank Name" placeholder added in getBankDetails. It is
                		// skipped, including the call the spinner makes when its adapter is first
                		// set, and the earlier bank choice is kept.
                		if(pos>0)
                		{
                			// The cast holds because the spinner rows use
                			// android.R.layout.simple_spinner_item, which is a single TextView.
                			TextView tv=(TextView)view;
                			banknamesel=tv.getText().toString();
                			// A query needs both choices. For example, if the bank is picked
                			// first, cardtypesel is still "" and nothing is sent; picking a card
                			// type later sends the request from the other listener.
                			if(banknamesel.length()>0 && cardtypesel.length()>0)
                    		{
                    			getCardDetails(banknamesel,cardtypesel);
                    		}
                		}
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) 
                    {
                        // Do Nothing here
                    }
				});
		spcardtype.setOnItemSelectedListener(new OnItemSelectedListener() 
				{
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
                    {
                		// Position 0 is the "Card Type" placeholder and is ignored the same way.
                		if(pos>0)
                		{
                			TextView tv=(TextView)view;
                			cardtypesel=tv.getText().toString();
                			if(banknamesel.length()>0 && cardtypesel.length()>0)
                    		{
                    			getCardDetails(banknamesel,cardtypesel);
                    		}
                		}
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) 
                    {
                        // Do Nothing here
                    }
				});
		Button b=(Button)findViewById(R.id.button1);
		b.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The set holds grid positions toggled in BankCardGridAdapter; it is emptied
				// whenever a new adapter is built.
				if(BankCardGridAdapter.selectedCards.size()!=0)
				{
					AsyncHttpClient myClient=new AsyncHttpClient();
					RequestParams params=new RequestParams();
					SessionManager session=new SessionManager(getBaseContext());
					// The user is identified by the name SessionManager stores for the current
					// session.
					params.put("username", session.getUserSession());
					String st="";
					// Each selected position indexes the current `cards` list. For example,
					// positions {0,2} with ids "11" and "37" give "11;37;", with a trailing
					// separator. The order follows the HashSet's iteration order, not the grid
					// order.
					for(Integer i:BankCardGridAdapter.selectedCards)
					{
						st+=cards.get(i).cardID+";";
					}
					params.put("cardid",st);
					
					String url=Constants.BASE_URL+"offers/add_card/";
					myClient.post(url,params,new JsonHttpResponseHandler()
					{
						ProgressDialog progressDiaglog;
						@Override
						public void onStart() 
						{
							super.onStart();
							// The dialog is built in onStart, so it already exists when onFailure
							// or onSuccess dismisses it.
							progressDiaglog  = new ProgressDialog(BankCardActivity.this);
							progressDiaglog.setMessage("Please wait");
							progressDiaglog.setIndeterminate(true);
							progressDiaglog.setCancelable(false);
							progressDiaglog.show();
						}
						
						@Override
						public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) 
						{
							progressDiaglog.dismiss();
							Toast.makeText(getBaseContext(),"Server is not reachable. Please check your internet connectivity.",Toast.LENGTH_LONG).show();
							super.onFailure(statusCode, headers, responseBody, error);
						}
						
						@Override
						public void onSuccess(int statusCode,JSONObject response) 
						{
							progressDiaglog.dismiss();
							String result=null;
							try
							{
								// If "status" is absent, the exception is printed and result stays
								// null.
								result=response.getString("status");
							}
							catch(JSONException e)
							{
								e.printStackTrace();
							}
							// On "OK" the user is sent to MyCardsActivity, and finish removes this
							// screen from the back stack. Any other status text is shown as a
							// toast.
							if(result.equals("OK"))
							{
								Toast.makeText(getBaseContext(),"Added successfully!",Toast.LENGTH_LONG).show();
								Intent in=new Intent(BankCardActivity.this,MyCardsActivity.class);
								startActivity(in);
								finish();
							}
							else
							{
								Toast.makeText(getBaseContext(),result,Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				else
				{
					Toast.makeText(getBaseContext(),"Please select a card.",Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	private void getCardDetails(String bankname,String cardtype)
	{
		// The request posts the selected bank and card type; the answer fills the grid below.
		AsyncHttpClient myClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("bankname", bankname);
		params.put("cardtype", cardtype);
		
		String url=Constants.BASE_URL+"offers/get_cards/";
		myClient.post(url,params,new JsonHttpResponseHandler()
		{
			ProgressDialog progressDiaglog;
			@Override
			public void onStart() 
			{
				super.onStart();
				progressDiaglog  = new ProgressDialog(BankCardActivity.this);
				progressDiaglog.setMessage("Please wait");
				progressDiaglog.setIndeterminate(true);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}
			
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) 
			{
				progressDiaglog.dismiss();
				Toast.makeText(getBaseContext(),"Server is not reachable. Please check your internet connectivity.",Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseBody, error);
			}
			
			@Override
			public void onSuccess(int statusCode,JSONObject response) 
			{
				progressDiaglog.dismiss();
				String result=null;
				try
				{
					result=response.getString("status");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				if(result.equals("OK"))
				{
					// The field is replaced, not cleared, so the submit handler reads whichever
					// list the latest query built.
					cards=new Vector<CardContainer>();
					try 
					{
						JSONArray jsonCards=response.getJSONArray("cards");
						for(int i=0;i<jsonCards.length();++i)
						{
							JSONObject card=jsonCards.getJSONObject(i);
							String cardName=card.getString("cardname");
							String weblink=card.getString("weblink");
							String cardid=card.getString("cardid");
							cards.add(new CardContainer(cardid,cardName, weblink));
						}
						// Each pair (0,1), (2,3), … is reordered so that the shorter name comes
						// first; this is not a full sort. For example, "Platinum Rewards","Gold"
						// becomes "Gold","Platinum Rewards". With an odd count, the last card
						// stays where it is.
						for(int i=1;i<cards.size();i+=2)
						{
							CardContainer c1=cards.get(i-1);
							CardContainer c2=cards.get(i);
							if(c1.cardName.length()>c2.cardName.length())
							{
								cards.set(i-1, c2);
								cards.set(i, c1);
							}
						}
					} 
					catch (JSONException e) 
					{
						// A card missing one of its fields stops parsing there. The cards added
						// before it are kept, and the pair reordering is skipped.
						e.printStackTrace();
					}
					if(cards.size()>0)
					{
						GridView gridView=(GridView)findViewById(R.id.gridView1);
						cardselected=-1;
						// The new adapter's constructor clears selectedCards, so positions picked
						// in an earlier list never point into this one.
						gridView.setAdapter(new BankCardGridAdapter(BankCardActivity.this,cards));
						gridView.setVisibility(View.VISIBLE);
						
						Button submitButton=(Button)findViewById(R.id.button1);
						submitButton.setText("Submit");
						submitButton.setVisibility(View.VISIBLE);
					}
					else
					{
						GridView gridView=(GridView)findViewById(R.id.gridView1);
						cardselected=-1;
						gridView.setAdapter(new BankCardGridAdapter(BankCardActivity.this,cards));
						gridView.setVisibility(View.VISIBLE);
						
						Button submitButton=(Button)findViewById(R.id.button1);
						// An empty result still shows the grid, and the button's label carries the
						// message. Pressing it then finds no selection and asks the user to select
						// a card.
						submitButton.setText("Uh Oh! No cards found.");
						submitButton.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// The grid is emptied too, so cards of the earlier query can't be submitted.
					cards=new Vector<CardContainer>();
					((GridView)findViewById(R.id.gridView1)).setAdapter(new BankCardGridAdapter(BankCardActivity.this,cards));
					// The button text changes here, but the grid and button visibility are left as
					// they were.
					Button submitButton=(Button)findViewById(R.id.button1);
					submitButton.setText("Uh Oh! No cards found.");
				}
			}
		});
	}
	private void getBankDetails()
	{
		// No parameters are sent; the response supplies both spinner lists.
		AsyncHttpClient myClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url=Constants.BASE_URL+"offers/banks/";
		myClient.post(url,params,new JsonHttpResponseHandler()
		{
			ProgressDialog progressDiaglog;
			@Override
			public void onStart() 
			{
				super.onStart();
				progressDiaglog  = new ProgressDialog(BankCardActivity.this);
				progressDiaglog.setMessage("Please wait");
				progressDiaglog.setIndeterminate(true);
				progressDiaglog.setCancelable(false);
				progressDiaglog.show();
			}
			
			@Override
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) 
			{
				progressDiaglog.dismiss();
				Toast.makeText(getBaseContext(),"Server is not reachable. Please check your internet connectivity.",Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseBody, error);
			}
			
			@Override
			public void onSuccess(int statusCode,JSONObject response) 
			{
				progressDiaglog.dismiss();
				String result=null;
				try
				{
					result=response.getString("status");
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				if(result.equals("OK"))
				{
					JSONArray jsonArray;
					try
					{
						jsonArray=response.getJSONArray("banks");
						List<String> banklist=new ArrayList<String>();
						// The placeholder takes position 0, which both spinner listeners skip
						// through their pos>0 check.
						banklist.add("Bank Name");
						for(int i=0;i<jsonArray.length();++i)
						{
							String st=jsonArray.getString(i);
							banklist.add(st);
						}
						List<String> cardtypelist=new ArrayList<String>();
						cardtypelist.add("Card Type");
						// The adapters are set only after both arrays parse, so a failure in
						// either array leaves both spinners empty.
						jsonArray=response.getJSONArray("cardtype");
						for(int i=0;i<jsonArray.length();++i)
						{
							String st=jsonArray.getString(i);
							cardtypelist.add(st);
						}
						Spinner sp=(Spinner)findViewById(R.id.spinner1);
						ArrayAdapter<String>dataAdapter=new ArrayAdapter<String>(BankCardActivity.this,android.R.layout.simple_spinner_item,banklist);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Setting the adapter makes the spinner report position 0, which the
						// listeners ignore.
						sp.setAdapter(dataAdapter);
						
						Spinner sp2=(Spinner)findViewById(R.id.spinner2);
						ArrayAdapter<String>dataAdapter2=new ArrayAdapter<String>(BankCardActivity.this,android.R.layout.simple_spinner_item,cardtypelist);
						dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp2.setAdapter(dataAdapter2);
						
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
				else
				{
					Toast.makeText(getBaseContext(),result,Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	void initActionBar()
	{
		ActionBar ab=getSupportActionBar();
		// The same tortoise color marks selected cells in BankCardGridAdapter.
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tortoise)));
		ab.setIcon(R.drawable.garmero_icon);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		// The font asset is loaded outside the try, so a failure here is not caught by it.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		try
		{
			// The platform's action bar title view is looked up by name. If it cannot be found or
			// styled, the exception is swallowed and the title keeps its default font.
			int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView yourTextView = (TextView) findViewById(titleId);
			yourTextView.setTypeface(typeface);
			yourTextView.setTextSize(18);
		}
		catch(Exception ex)
		{
		}
	}
}
