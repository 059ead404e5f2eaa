package com.aditya.jokes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a joke list: each shows the joke's intro and its global rating with the number of
 * raters.
 */
public class SimpleArrayAdapter extends ArrayAdapter<JokeRow> {

	private final LayoutInflater inflater;

	public SimpleArrayAdapter(Context context, ArrayList<JokeRow> rows) {
		super(context, R.layout.joke_row, rows);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.joke_row, parent, false);
		}
		JokeRow jokeRow = getItem(position);
		((TextView) row.findViewById(R.id.rowIntro)).setText(jokeRow.getIntro());
		((TextView) row.findViewById(R.id.rowRating)).setText(jokeRow.getRating() + " ★ ("
				+ jokeRow.getN_ratings() + ")");
		return row;
	}
}
