/*
 * Backs a grid with one cell for each position of two parallel arrays: the name and the icon
 * resource at the same index. The names array sets the count, so icons must hold at least as many
 * entries. A recycled cell passed in is refilled instead of inflated again.
 */
package com.aditya.jokes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cells of the category grid: each shows its category's icon and name.
 */
public class CustomAdapter extends BaseAdapter {

	String[] names;
	int[] icons;
	private final LayoutInflater inflater;

	public CustomAdapter(Context context, String[] names, int[] icons) {
		this.names = names;
		this.icons = icons;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			// Passing false lets the grid attach the returned cell itself.
			cell = inflater.inflate(R.layout.grid_cell, parent, false);
		}
		((ImageView) cell.findViewById(R.id.cellIcon)).setImageResource(icons[position]);
		((TextView) cell.findViewById(R.id.cellName)).setText(names[position]);
		return cell;
	}
}
