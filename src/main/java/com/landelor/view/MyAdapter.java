/*
 * Binds a list of per-test maps to list rows. Each map's four values are looked up by key and
 * written as text into the matching TextViews of data_list_item.
 */
package com.landelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landelor.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The rows of the analysis list: time, level, time since the test before and the change. */
public class MyAdapter extends BaseAdapter {

	/**
	 * KEYS and VIEWS are parallel arrays: the value under KEYS[i] goes into the view with id
	 * VIEWS[i], so both must keep the same length and order.
	 */
	private static final String[] KEYS = { "thisTime", "thisRes", "lastTime", "lastRes" };
	private static final int[] VIEWS = { R.id.thisTime, R.id.thisRes, R.id.lastTime, R.id.lastRes };

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> data;

	public MyAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. All four of its texts are overwritten below, so no
		// stale value survives.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.data_list_item, parent, false);
		}
		// The value is an Object, so String.valueOf turns a missing key into the text "null"
		// rather than failing.
		for (int i = 0; i < KEYS.length; i++) {
			((TextView) convertView.findViewById(VIEWS[i])).setText(String.valueOf(data.get(position).get(KEYS[i])));
		}
		return convertView;
	}
}
