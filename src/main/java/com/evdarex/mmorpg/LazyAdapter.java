/*
 * Builds each list row on top of LazyGridAdapter. A new row is inflated from list_item and its
 * views are stored in a ViewHolder tag. The superclass then binds the title and image through that
 * tag, and the author goes in last.
 */
package com.evdarex.mmorpg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows of news or videos: LazyGridAdapter's image and title, with the author line below
 * the title. Both kinds of row are the same.
 */
public class LazyAdapter extends LazyGridAdapter {
	public LazyAdapter(Activity a, ArrayList<News> d, String kind) {
		super(a, d);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder, so only new rows are inflated and looked up.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listText);
			// In this layout the holder's date field holds the author view, which is why the
			// author is written into it below.
			holder.date = (TextView) convertView.findViewById(R.id.listAuthor);
			holder.image = (ImageView) convertView.findViewById(R.id.listImg);
			convertView.setTag(holder);
		}
		// LazyGridAdapter binds the title and the image into the holder found in the tag.
		View vi = super.getView(position, convertView, parent);
		((ViewHolder) vi.getTag()).date.setText(getItem(position).getAuthor());
		return vi;
	}
}
