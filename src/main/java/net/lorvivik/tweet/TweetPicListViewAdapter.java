/*
 * Supplies the rows of the app picker dialog, each showing an app's label and icon from the given
 * ResolveInfo list. Labels and icons are loaded once in the constructor, so binding a row only
 * reads cached lists.
 */
package net.lorvivik.tweet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TweetPicListViewAdapter extends BaseAdapter {

	private final List<ResolveInfo> mApps;
	private final List<CharSequence> mAppName;
	private final List<Drawable> mAppIcon;
	private final LayoutInflater mInflater;
	private final HashMap<String, String> typeTable;
	
	public TweetPicListViewAdapter(Context context, List<ResolveInfo> apps, PackageManager pm) {
		mAppName = new ArrayList<CharSequence>();
		mAppIcon = new ArrayList<Drawable>();
		mInflater = LayoutInflater.from(context);
		typeTable = new HashMap<String, String>();
		typeTable.put("ttf", "application/x-truetype-font");
		// The list is kept by reference, so it must not change while the adapter is in use, or the
		// cached name and icon lists fall out of step with it.
		mApps = apps;
		for (int i=0; i<mApps.size(); i++) {
			ResolveInfo temp = mApps.get(i);
			mAppName.add(temp.loadLabel(pm));
			mAppIcon.add(temp.loadIcon(pm));
		}
	}
	
	public int getCount() {
		return mApps.size();
	}
	
	/**
	 * Returns the position itself; the click handler indexes the source list directly.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tweetpiclistviewadapter, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		CharSequence name = mAppName.get(position);
		Drawable icon = mAppIcon.get(position);

		// set name and icon
		holder.name.setText(name);
		holder.icon.setImageDrawable(icon);
		
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
