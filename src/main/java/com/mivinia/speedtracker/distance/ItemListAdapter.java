/*
 * Supplies a fixed list of labelled options, each with an optional left icon, to a list widget;
 * the constructor's state code picks the set once. Each entry is a ListItem whose text and
 * drawable are loaded from resources up front, and getView binds one entry into a reused or newly
 * inflated row.
 */
package com.mivinia.speedtracker.distance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivinia.speedtracker.R;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {

	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();
	private final LayoutInflater mInflater;

	public ItemListAdapter(Context context, int state) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources res = context.getResources();
		
		// State 0 gives two export entries, 1 gives three sharing entries with icons and 2 gives
		// three file formats; any other value leaves the list empty, so getCount returns 0.
		switch (state) {
		
		case 0:
			mItems.add(new ListItem(res, R.string.export_email, R.drawable.null_image));
			mItems.add(new ListItem(res, R.string.export_docum, R.drawable.null_image));
			break;
			
		case 1:
			mItems.add(new ListItem(res, R.string.share_email, R.drawable.gmail_icon));
			mItems.add(new ListItem(res, R.string.share_twitter, R.drawable.twitter_icon));
			mItems.add(new ListItem(res, R.string.share_facebook, R.drawable.facebook_icon));
			break;
			
		case 2:
			mItems.add(new ListItem(res, R.string.format_csv, R.drawable.null_image));
			mItems.add(new ListItem(res, R.string.format_kml, R.drawable.null_image));
			mItems.add(new ListItem(res, R.string.format_gpx, R.drawable.null_image));
			break;
		}
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when the list passes no convertView to reuse; the row layout's root must
	 * be a TextView, or the cast below fails.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) getItem(position);
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.share_dialog, parent, false);
		} else {
			view = convertView;
		}
		TextView text = (TextView) view;
		text.setText(item.text);
		// Puts the icon left of the text; a null image leaves the row without one.
		text.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null,
				null);
		return view;
	}

	public class ListItem {
		public final String text;
		public final Drawable image;

		
		public ListItem(Resources res, int textResourceId, int drawableId) {
			text = res.getString(textResourceId);
		
			// A drawable id of -1 means the entry has no icon.
			if (drawableId != -1)
				image = res.getDrawable(drawableId);
			else
				image = null;
		}
	}
}
