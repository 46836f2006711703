/*
 * Works like ContactAdapter, but fills drawer rows that have no group label or invite button and
 * shows unselected rows on black. Names in mContacts and details in userContacts share indexes,
 * and remove keeps them and the marked positions aligned using ContactAdapter.shiftedMarks. The
 * constructors select contacts much as ContactAdapter's do, except the all-ungrouped mode filters
 * on groupName instead of registration. getView binds or rebinds each row, loads its remote
 * profile picture and gives the quick-scroll letter from the name.
 */
package com.garmero.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ContactAdapterDrawer extends BaseAdapter implements Scrollable {
	/**
	 * An instance field, unlike ContactAdapter's static one, so each drawer adapter keeps its own
	 * list.
	 */
	public Vector<ContactDetails> userContacts;
	private final Context context;
	private final List<String> mContacts;
	/**
	 * Row positions, renumbered on remove so marks follow their contacts.
	 */
	public Set<Integer> marked = new HashSet<Integer>();
	private final boolean showCheckbox;
	private final boolean showGroupName;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public boolean isSelected(int pos) {
		return marked.contains(pos);
	}

	public void mark(int pos) {
		marked.add(pos);
	}

	public void unmark(int pos) {
		// Boxes pos and removes it as a value, since Set has no index-based remove.
		marked.remove(pos);
	}

	/**
	 * Drops the row's name and contact, and moves the marks below it up one row.
	 */
	public void remove(int pos) {
		mContacts.remove(pos);
		userContacts.remove(pos);
		// Example: marks {0, 2} with row 0 removed become {1}.
		marked = ContactAdapter.shiftedMarks(marked, pos);
	}

	/**
	 * Same image setup as ContactAdapter: a placeholder for loading, empty and failed images, plus
	 * an in-memory cache.
	 */
	private void init() {
		marked = new HashSet<Integer>();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_contact_picture)
				.showImageForEmptyUri(R.drawable.ic_contact_picture)
				.showImageOnFail(R.drawable.ic_contact_picture).build();

	}

	/**
	 * Exact string match against numbers; rows show no checkbox.
	 */
	public ContactAdapterDrawer(Context context, HashSet<String> numbers) {
		this.context = context;
		mContacts = new ArrayList<String>();
		showCheckbox = false;
		showOnlyUngrouped = false;
		showGroupName = false;
		init();
		userContacts = new Vector<ContactDetails>();
		Vector<ContactDetails> cons = (new ContactAPI(context)).get();
		for(ContactDetails cd : cons){
			if(numbers.contains(cd.phoneno)){
				userContacts.add(cd);
				mContacts.add(cd.name);
			}
		}
	}

	/**
	 * showAllUngroupedContacts takes precedence and keeps contacts whose groupName is null or
	 * empty. Without it, the default keeps grouped contacts or accepted or sent requests, and
	 * showOnlyUngroupedFriends keeps accepted or sent requests.
	 */
	public ContactAdapterDrawer(Context context, boolean showGroupName,boolean showOnlyUngroupedFriends,boolean showAllUngroupedContacts) {
		showCheckbox = true;
		this.showGroupName = showGroupName;
		this.context = context;
		this.showOnlyUngrouped = showOnlyUngroupedFriends;
		init();

		
		mContacts = new ArrayList<String>();
		if(showAllUngroupedContacts){
			userContacts= new Vector<ContactDetails>();
			Vector<ContactDetails> all = (new ContactAPI(context)).get();
			for(ContactDetails cd : all){
				// Null and empty both count as ungrouped. The default branch below only tests for
				// null, so a contact with groupName "" can appear in both modes.
				if(cd.groupName == null || cd.groupName.equals("")){
					userContacts.add(cd);
					mContacts.add(cd.name);
				}
			}
		}
		else if(!showOnlyUngroupedFriends){
			userContacts= new Vector<ContactDetails>();
			Vector<ContactDetails> all = (new ContactAPI(context)).get();
			for(ContactDetails cd : all){
				if((cd.groupName != null) || (cd.requestSent == true) || (cd.requestAccepted == true) ){
					mContacts.add(cd.name);
					userContacts.add(cd);
				}
			}
		}
		else {
			userContacts= new Vector<ContactDetails>();
			Vector<ContactDetails> all = (new ContactAPI(context)).get();
			for(ContactDetails cd : all){
				
				// Friends-only mode ignores groupName and keeps any accepted or sent request.
				if((cd.requestAccepted == true) || (cd.requestSent == true)){
					userContacts.add(cd);
					mContacts.add(cd.name);
				}
			}
		}

	}

	public ContactAdapterDrawer(Context context) {
		this.context = context;
		mContacts = new ArrayList<String>();
		// The Vector from get() is used directly, so remove() changes that same Vector.
		userContacts = (new ContactAPI(context)).get();
		showCheckbox = true;
		showGroupName = false;
		showOnlyUngrouped = false;
		init();
		for (ContactDetails contactDetail : userContacts) {
			mContacts.add(contactDetail.name);
		}

	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position-based ids change whenever a row is removed.
		return position;
	}
	/**
	 * Final, so each constructor must assign it.
	 */
	private final boolean showOnlyUngrouped;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated and fully bound, then its views are cached in the tag for the
		// recycled-row branch.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_drawer, parent,
					false);

			Fonts fonts = new Fonts(context);
			fonts.setupLayoutTypefaces(convertView);

			TextView name = (TextView) convertView
					.findViewById(R.id.contact_name);
			name.setText(mContacts.get(position));
			TextView number = (TextView) convertView
					.findViewById(R.id.contact_number);
			number.setText(userContacts.get(position).phoneno);

			
			ImageView check = (ImageView) convertView
					.findViewById(R.id.contact_image_check);
			check.setVisibility(ImageView.GONE);

			
			// Selected rows are white with the check; others are black without it.
			if (showCheckbox) {
				if (isSelected(position)) {
					convertView.setBackgroundColor(Color.WHITE);
					check.setVisibility(ImageView.VISIBLE);

				} else {
					convertView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					check.setVisibility(ImageView.GONE);
				}
			}

			ImageView pic = (ImageView) convertView
					.findViewById(R.id.contact_badge);

			String no = userContacts.get(position).phoneno;
			no = no.replace("+", "");
			// Strips only "+" from the number before appending it as the query value.
			String url = Constants.BASE_URL+"offers/profilepic/?q=" + no;
			
			imageLoader.displayImage(url,
					pic, options);

			ViewHolder viewHolder = new ViewHolder(name, number, check, pic);

			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.name.setText(mContacts.get(position));
			viewHolder.number.setText(userContacts.get(position).phoneno);
			// Hiding the check first stops a recycled row from showing a previous row's selection.
			viewHolder.check.setVisibility(ImageView.GONE);

			if (showCheckbox) {
				if (isSelected(position)) {
					convertView.setBackgroundColor(Color.WHITE);
					viewHolder.check.setVisibility(ImageView.VISIBLE);
				} else {
					convertView.setBackgroundColor(context.getResources()
							.getColor(R.color.black));
					viewHolder.check.setVisibility(ImageView.GONE);
				}
			}

			String no = userContacts.get(position).phoneno;
			no = no.replace("+", "");
			String url = Constants.BASE_URL+"offers/profilepic/?q=" + no;
			imageLoader.displayImage(url,
					viewHolder.pic, options);

		}
		return convertView;
	}

	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		// Assumes a non-empty name, since charAt(0) throws on an empty string.
		return Character.toString(mContacts.get(childposition).charAt(0));
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		// Flat list: the row index is the scroll position.
		return childposition;
	}

	/**
	 * Caches the four views this layout binds.
	 */
	protected static class ViewHolder {
		public final TextView name;
		public final TextView number;
		public final ImageView check;
		public final ImageView pic;

		public ViewHolder(TextView name, TextView number, ImageView check,
				ImageView pic) {
			super();
			this.name = name;
			this.number = number;
			this.check = check;
			this.pic = pic;
		}

	}

}
