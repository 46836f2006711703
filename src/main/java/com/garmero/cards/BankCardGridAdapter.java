/*
 * Shows one grid cell per card, with an image fetched through Universal Image Loader and the card
 * name, and toggles each cell's selection on tap. Selected positions live in the static
 * selectedCards, which every constructor clears and BankCardActivity's submit button reads.
 * getView colors each cell from that set, tortoise when selected and dark gray otherwise, so
 * recycled cells always reflect their current position.
 */
package com.garmero.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garmero.app.Constants;
import com.garmero.app.R;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

public class BankCardGridAdapter extends BaseAdapter
{
	public static HashSet<Integer>selectedCards;;//this will store the indices of the cards opted by the user;
	Context mContext;
	/**
	 * Holds a cell's child views so recycled cells skip findViewById.
	 */
	protected static class ViewHolder
	{
		public final ImageView imageView;
		public final TextView tv;
		public final RelativeLayout relativeLayout;
		public ViewHolder(RelativeLayout relativeLayout,ImageView imageView, TextView tv) 
		{
			this.relativeLayout=relativeLayout;
			this.imageView=imageView;
			this.tv = tv;
		}
	}
	private Vector<CardContainer>cards;
	public BankCardGridAdapter(Context c,Vector<CardContainer>cardDetails)
	{
		selectedCards=new HashSet<Integer>();
		this.mContext=c;
		this.cards=cardDetails;
		//defining image loader
		File cacheDirn=new File(mContext.getApplicationInfo().dataDir);
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(this.mContext)
			    .discCache(new UnlimitedDiscCache(cacheDirn))
			    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			    .build();
		// The loader is a process-wide singleton, and each new adapter passes it this
		// configuration.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(config);  
		
		// Images are cached in memory and on disk and scaled exactly to the view. card_loadings
		// shows while an image loads; card_loading shows for an empty link or a failed load.
		options=new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.delayBeforeLoading(0)
				.showImageOnLoading(R.drawable.card_loadings)
				.showImageForEmptyUri(R.drawable.card_loading)
				.showImageOnFail(R.drawable.card_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}
	@Override
	public int getCount() 
	{
		return cards.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return cards.get(pos);
	}

	@Override
	public long getItemId(int pos) 
	{
		// Every row reports id 0; selection is tracked by position instead.
		return 0;
	}
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder viewHolder;
		if (convertView == null) 
		{
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.list_item_creditcardsn, parent,false);
			RelativeLayout t=(RelativeLayout)view.findViewById(R.id.relativeLayout1);
			// A freshly inflated row is colored by selectedCards too.
			if(!selectedCards.contains(position))
			{
				t.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
			}
			else
			{
				t.setBackgroundColor(mContext.getResources().getColor(R.color.tortoise));
			}

			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			// The card's link is appended unencoded. For example, a webLink of "abc.png" requests
			// BASE_URL + "offers/image/?q=abc.png".
			String cardurl=Constants.BASE_URL+"offers/image/?q="+cards.get(position).webLink;
			imageLoader.displayImage(cardurl,iv,options);

			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(cards.get(position).cardName);
			
			viewHolder = new ViewHolder(t, iv, tv);
			view.setTag(viewHolder);
		} 
		else 
		{
			view = convertView;
			viewHolder = (ViewHolder)view.getTag();
			// A recycled view may still carry another position's color, so it is recolored from
			// the set.
			if(!selectedCards.contains(position))
			{
				viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
			}
			else
			{
				viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.tortoise));
			}
			String cardurl=Constants.BASE_URL+"offers/image/?q="+cards.get(position).webLink;
			imageLoader.displayImage(cardurl,viewHolder.imageView,options);

			viewHolder.tv.setText(cards.get(position).cardName);
			
			
		} 
		
		final RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.relativeLayout1);
		// The listener is replaced on each call and captures this call's position, so a recycled
		// view toggles the card it now shows.
		view.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The first tap adds the position and paints the cell tortoise; a second tap
				// removes it and paints it gray.
				if(selectedCards.contains(position))
				{
					layout.setBackgroundColor(mContext.getResources().getColor(android.R.color.darker_gray));
					selectedCards.remove(position);
				}
				else
				{
					layout.setBackgroundColor(mContext.getResources().getColor(R.color.tortoise));
					selectedCards.add(position);
				}
			}
		});
		
		return view;
	}
}
