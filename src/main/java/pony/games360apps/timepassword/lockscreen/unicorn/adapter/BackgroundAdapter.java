/*
 * Adapter that draws each BackgroundItem of the list as an ImageView showing its drawable
 * resource.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import pony.games360apps.timepassword.lockscreen.unicorn.model.BackgroundItem;

/**
 * Shows each wallpaper of the list as an image in the gallery.
 */
public class BackgroundAdapter extends ArrayAdapter<BackgroundItem> {

	public BackgroundAdapter(Context context, int resource, List<BackgroundItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and only its image swapped; getView never inflates the layout
		// resource passed to the constructor, so every row is a bare ImageView.
		ImageView imageView = convertView == null ? new ImageView(getContext())
				: (ImageView) convertView;
		imageView.setImageResource(getItem(position).getResourceId());
		return imageView;
	}
}
