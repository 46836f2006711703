/*
 * Backs a contact list view with two parallel static lists, the display names in mContacts and the
 * matching ContactDetails in userContacts, which one of three constructors fills by filtering what
 * ContactAPI returns. Because both lists are static, building any instance replaces the rows that
 * every other instance reads. getView binds row i from index i of both lists, shows a check mark
 * and background from the position set in marked, and loads a profile picture by phone number
 * through the shared image loader. The three-flag constructor also serializes the name list to a
 * file in the app's data directory.
 */
package com.garmero.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garmero.app.Constants;
import com.garmero.app.Fonts;
import com.garmero.app.R;
import com.garmero.database.ContactAPI;
import com.garmero.database.ContactDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ContactAdapterNew extends BaseAdapter implements Scrollable {
	/**
	 * File name, under the app data directory, that saveData serializes the name list into.
	 */
	private static final String LOCATION = "ContactsAll";

	/**
	 * Context read by the static saveData; only the three-flag constructor assigns it.
	 */
	public static Context _context;

	/**
	 * Display names, index-aligned with userContacts: row i shows get(i) of both, so entries must
	 * be added and removed in both lists together.
	 */
	private static List<String> mContacts;

	public static Vector<ContactDetails> userContacts;

	/**
	 * Row positions currently selected; init replaces it with an empty set, and getView reads it
	 * only when showCheckbox is true.
	 */
	public Set<Integer> marked = new HashSet<Integer>();

	private final Context context;

	/**
	 * When false, getView never sets the row background and the check mark stays hidden.
	 */
	private final boolean showCheckbox;

	/**
	 * When true, getView shows the group-name label and, for contacts that are not registered, an
	 * invite button.
	 */
	private final boolean showGroupName;

	/**
	 * Read only by the three-flag constructor when it chooses its filter.
	 */
	private final boolean showOnlyUngrouped;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * Lists every contact ContactAPI returns, in that order, with selection marks shown; it does
	 * not set _context and saves nothing.
	 */
	public ContactAdapterNew(Context context) {
		this.context = context;
		mContacts = new ArrayList<String>();

		userContacts = new ContactAPI(context).get();

		showCheckbox = true;
		showGroupName = false;
		showOnlyUngrouped = false;
		init();

		for (ContactDetails contactDetail : userContacts) {
			mContacts.add(contactDetail.name);
		}

	}

	/**
	 * Keeps only contacts whose phoneno is an exact string member of numbers, so the same number
	 * written in another format is not matched; no checkboxes are shown.
	 */
	public ContactAdapterNew(Context context, HashSet<String> numbers) {
		this.context = context;
		mContacts = new ArrayList<String>();

		showCheckbox = false;
		showOnlyUngrouped = false;
		showGroupName = false;
		init();

		userContacts = new Vector<ContactDetails>();

		for (ContactDetails cd : new ContactAPI(context).get()) {
			if (numbers.contains(cd.phoneno)) {
				userContacts.add(cd);
				mContacts.add(cd.name);
			}
		}
	}

	/**
	 * Picks one filter, and showAllUngroupedContacts takes precedence over showOnlyUngrouped.
	 */
	public ContactAdapterNew(final Context context, boolean showGroupName,
			boolean showOnlyUngrouped, boolean showAllUngroupedContacts) {
		this.showCheckbox = true;
		this.showGroupName = showGroupName;
		this.context = context;
		_context = context; // saveData below writes into this context's data dir
		this.showOnlyUngrouped = showOnlyUngrouped;
		init();
		mContacts = new ArrayList<String>();
		if (showAllUngroupedContacts) {
			userContacts = new Vector<ContactDetails>();
			for (final ContactDetails cd : new ContactAPI(context).get()) {
				if (cd.groupName == null || cd.groupName.equals("")) {
					userContacts.add(cd);
					mContacts.add(cd.name);
				}
			}
		} else if (!showOnlyUngrouped) {
			userContacts = new Vector<ContactDetails>();
			for (final ContactDetails cd : new ContactAPI(context).get()) {
				// An empty groupName counts as grouped here because only null is tested: a contact
				// with groupName "" and no request is kept by this branch and by the first one,
				// but dropped by the last.
				if (cd.groupName != null || cd.requestSent || cd.requestAccepted) {
					mContacts.add(cd.name);
					userContacts.add(cd);
				}
			}
		} else {
			userContacts = new Vector<ContactDetails>();
			for (final ContactDetails cd : new ContactAPI(context).get()) {
				if ((cd.groupName == null || cd.groupName.equals("")) && (cd.requestAccepted || cd.requestSent)) {
					userContacts.add(cd);
					mContacts.add(cd.name);
				}
			}
		}
		// Runs after whichever branch was taken, so the saved file holds the names this instance
		// just built.
		saveData();
	}


	public boolean isSelected(int pos) {
		return marked.contains(pos);
	}

	/**
	 * Selection is keyed by row position, not by contact; remove moves the marks below the row
	 * up.
	 */
	public void mark(int pos) {
		marked.add(pos);
	}

	/**
	 * Set.remove takes an Object, so pos is boxed and the matching value is removed rather than an
	 * element at an index.
	 */
	public void unmark(int pos) {
		marked.remove(pos);
	}

	/**
	 * The int overload removes by index, from both lists, and moves the marks below the row up.
	 */
	public void remove(int pos) {
		mContacts.remove(pos);
		userContacts.remove(pos);
		marked = ContactAdapter.shiftedMarks(marked, pos);
	}

	 /**
	  * Writes mContacts with Java serialization to LOCATION, replacing any earlier file; an
	  * exception while opening or writing the stream is printed and the method returns normally.
	  */
	 public static void saveData() {
		 File cacheDir = new File(_context.getApplicationInfo().dataDir);
		 File cacheFile = new File(cacheDir, LOCATION);
		 

		 try {
			 FileOutputStream fos = new FileOutputStream(cacheFile);
			 ObjectOutputStream oos = new ObjectOutputStream(fos);
			 oos.writeObject(mContacts);
			 oos.close();
			 } catch (Exception e) {
				e.printStackTrace();
				}
		

		}

	/**
	 * Clears the marks and sets up the image-loader singleton, with display options that cache
	 * pictures in memory and show the default contact picture while loading, for an empty URL and
	 * on failure.
	 */
	private void init() {
		marked = new HashSet<Integer>();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.ic_contact_picture)
				.showImageForEmptyUri(R.drawable.ic_contact_picture).showImageOnFail(R.drawable.ic_contact_picture).build();
	}

	@Override
	public int getCount() {
		// The row count comes from the name list, so userContacts must hold at least as many
		// entries for getView's lookups.
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the display name string, not the ContactDetails.
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes for every row after a removed one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated, given the app fonts, bound and has its views cached in a
		// ViewHolder tag; a recycled row reuses that tag and is rebound in full because it still
		// shows an earlier position's data.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_contacts, parent, false);

			Fonts f = new Fonts(context);
			f.setupLayoutTypefaces(convertView);

			final TextView name = (TextView) convertView.findViewById(R.id.contact_name);
			name.setText(mContacts.get(position));

			final TextView number = (TextView) convertView.findViewById(R.id.contact_number);
			number.setText(userContacts.get(position).phoneno);

			final ImageView check = (ImageView) convertView.findViewById(R.id.contact_image_check);
			check.setVisibility(View.GONE);

			final TextView groupNameTV = (TextView) convertView.findViewById(R.id.group_name);
			groupNameTV.setVisibility(View.GONE);

			if (showGroupName) {
				ContactDetails contact = userContacts.get(position);
				String groupname = contact.groupName;
				groupNameTV.setVisibility(View.VISIBLE);
				if (groupname == null || groupname.length() == 0)
					groupNameTV.setText("");
				else
					groupNameTV.setText(groupname);

				// The invite button is looked up here rather than cached in the ViewHolder; it
				// opens a chooser for a plain-text share.
				Button button = (Button) convertView.findViewById(R.id.button1);
				if (!contact.regisetered) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String msg = "Hey! You should try this new great app";

							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "PaiseBachalo");
							context.startActivity(Intent.createChooser(sendIntent, "Ask to join"));
						}
					});
				} else
					button.setVisibility(View.GONE);
			}

			// Selected rows get a white background and a visible check mark; other rows get the
			// grey background.
			if (showCheckbox) {
				if (isSelected(position)) {
					convertView.setBackgroundColor(Color.WHITE);
					check.setVisibility(View.VISIBLE);

				} else {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.grey_background));
					check.setVisibility(View.GONE);

				}
			}

			// load the contact's profile picture, with a default placeholder
			ImageView pic = (ImageView) convertView.findViewById(R.id.contact_badge);
			// The picture URL uses the number with every plus sign removed, e.g. "+911234" gives
			// "offers/profilepic/?q=911234" after BASE_URL.
			String no = userContacts.get(position).phoneno;
			no=no.replace("+", "");
			String url = Constants.BASE_URL + "offers/profilepic/?q=" + no;

			imageLoader.displayImage(url, pic, options);

			ViewHolder viewHolder = new ViewHolder(name, number, check, pic, groupNameTV);
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.name.setText(mContacts.get(position));
			viewHolder.number.setText(userContacts.get(position).phoneno);
			// The check mark is hidden first, so a recycled row does not keep an earlier mark when
			// showCheckbox is false.
			viewHolder.check.setVisibility(View.GONE);

			final TextView groupNameTV = viewHolder.groupname;
			groupNameTV.setVisibility(View.GONE);

			if (showGroupName) {
				ContactDetails contact = userContacts.get(position);
				String groupname = contact.groupName;
				groupNameTV.setVisibility(View.VISIBLE);
				if (groupname == null || groupname.length() == 0)
					groupNameTV.setText("");
				else
					groupNameTV.setText(groupname);

				Button button = (Button) convertView.findViewById(R.id.button1);
				if (!contact.regisetered) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String msg = "Hey! You should try this new great app";

							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Hootbear Wallet");
							context.startActivity(Intent.createChooser(sendIntent, "Ask to join"));
						}
					});
				} else
					button.setVisibility(View.GONE);
			}

			if (showCheckbox) {
				if (isSelected(position)) {
					convertView.setBackgroundColor(Color.WHITE);
					viewHolder.check.setVisibility(View.VISIBLE);

				} else {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.grey_background));
					viewHolder.check.setVisibility(View.GONE);

				}
			}

			String no = userContacts.get(position).phoneno;
			no=no.replace("+", "");
			String url = Constants.BASE_URL + "offers/profilepic/?q=" + no;

			imageLoader.displayImage(url, viewHolder.pic, options);

		}

		return convertView;

	}

	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		// The quick-scroll label is the first character of the row's name; an empty name makes
		// charAt throw.
		return Character.toString(mContacts.get(childposition).charAt(0));
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		// Positions map one to one because the list has no sections; groupposition is ignored.
		return childposition;
	}

	/**
	 * Holds the views found once at inflation so that recycled rows skip findViewById, except for
	 * the invite button.
	 */
	protected static class ViewHolder {

		public final TextView name;

		public final TextView number;

		public final ImageView check;

		public final ImageView pic;

		public final TextView groupname;

		public ViewHolder(TextView name, TextView number, ImageView check, ImageView pic, TextView groupname) {
			this.name = name;
			this.number = number;
			this.check = check;
			this.pic = pic;
			this.groupname = groupname;
		}
	}

}
