/*
 * Lists the jokes for the category chosen on the home grid, loaded from the local jokes table into
 * the static jokeRows list and shown through SimpleArrayAdapter. category must be set before this
 * activity starts, because populateFromdb picks its query from it. The rows are reloaded and
 * re-sorted with Current_COMPARATOR in onCreate, onRestart and onResume. A background thread
 * writes global ratings into the table, but they appear only on the next reload. Tapping a row
 * records its index in jokePosition before opening JokeContentActivity.
 */
package com.aditya.jokes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JokesListActivity extends Activity {

	TextView titlejoke;
	SimpleArrayAdapter arrayAdapter;
	

	/**
	 * The adapter is built on this same list instance, so populateFromdb clears and refills it in
	 * place, and notifyDataSetChanged makes the refill visible.
	 */
	public static ArrayList jokeRows = new ArrayList();

	public static int jokePosition;
	/**
	 * Set to date order in onCreate and reused by onRestart and onResume. Because it is static,
	 * the order persists across recreation.
	 */
	public static Comparator Current_COMPARATOR;
	public static String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_category);

		myListView = (ListView) findViewById(R.id.listView1);
		
		titlejoke = (TextView) findViewById(R.id.textViewJoke);
		 TextView menuText = (TextView) findViewById(R.id.textViewMenu);
		
		populateFromdb();

		// The ratings request does network I/O, so it runs on its own thread instead of the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				populateGlobalRatingsdb(DataBaseHelper.getInstance(JokesListActivity.this));
			}
		}).start();

		arrayAdapter = new SimpleArrayAdapter(this, jokeRows);

		myListView.setAdapter(arrayAdapter);
			     
		Current_COMPARATOR = JokeRow.date_COMPARATOR;
        // The sort happens before the notify, so the first drawn list is already in date order.
        Collections.sort(jokeRows, Current_COMPARATOR);
        arrayAdapter.notifyDataSetChanged();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// jokeRows is sorted in place, so this position indexes the sorted list, not the
				// query order.
				jokePosition = position;
				Intent intent = new Intent(JokesListActivity.this,
						JokeContentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}

		});

		titlejoke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			
			}
		});
		menuText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(JokesListActivity.this,
						JokesCategoryListActivity.class);
				// CLEAR_TOP returns to the existing category screen and removes this one from the
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});

	}// end of onCreate

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(JokesListActivity.this,
					JokesCategoryListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}

		else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		populateFromdb();

		Collections.sort(jokeRows, Current_COMPARATOR);
		arrayAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		populateFromdb();

		Collections.sort(jokeRows, Current_COMPARATOR);
		arrayAdapter.notifyDataSetChanged();
	}

	ListView myListView;

	void populateFromdb() {

		DataBaseHelper dbHelper = DataBaseHelper
				.getInstance(JokesListActivity.this);
		// Clearing first keeps each reload from appending to the previous rows.
		jokeRows.clear();

		dbHelper.openDataBase();
		Cursor cursor = null;

		// The chosen label is matched by prefix: the first three labels pick special queries, and
		// any other label is treated as a category name.
		if (category.startsWith("Most Popular")) {
			cursor = dbHelper.myDataBase
					.rawQuery(
							"SELECT * FROM jokes_table WHERE rating > 3", null);
		} else if (category.startsWith("My Favourite")) {

			cursor = dbHelper.myDataBase
					.rawQuery(
							"SELECT * FROM jokes_table WHERE favorite = 1",
							null);
		}else if (category.startsWith("Latest")) {

			cursor = dbHelper.myDataBase
					.rawQuery(
							"SELECT * FROM jokes_table order by date_added desc limit 500"
									,
							null);
		} 
		else {

			cursor = dbHelper.myDataBase
					.rawQuery(
							"SELECT * FROM jokes_table WHERE category=?"
									+ " order by id desc", //order by id to display new jokes on top
							new String[] { category });
		}

		if (cursor != null) {
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {

				int i = 0;
				do {
					JokeRow jr = new JokeRow();

					jr.setJokeid(cursor.getInt(cursor
							.getColumnIndex("id")));
					jr.setN_ratings(cursor.getInt(cursor
							.getColumnIndex("no_of_raters")));
					jr.setRating(cursor.getFloat(cursor
							.getColumnIndex("rating")));
					jr.setLocal_rating(cursor.getFloat(cursor
							.getColumnIndex("local_rating")));
					jr.setFavorite(cursor.getInt(cursor
							.getColumnIndex("favorite")));

					// A missing or blank date_added gets a fixed fallback so every row has a date
					// for the date comparator.
					if (cursor.getString(
							cursor.getColumnIndex("date_added")) != null
							&& cursor
									.getString(
											cursor.getColumnIndex("date_added"))
									.trim().length() > 0) {
						jr.setDate_added(cursor.getString(cursor
								.getColumnIndex("date_added")));
					} else {
						jr.setDate_added("2016-01-01");
					}
					
					// A blank introduction is replaced by the first 40 characters of content. For
					// example, 100 characters give indices 0–39, while 25 characters give the
					// whole text.
					if (cursor.getString(
							cursor.getColumnIndex("introduction"))
							.trim().length()<=0) {
						jr.setIntro(cursor.getString(
								cursor.getColumnIndex("content")).substring(0,Math
										.min(40, cursor.getString(
								cursor.getColumnIndex("content")).length())));
					}
					else{
						jr.setIntro(cursor.getString(
								cursor.getColumnIndex("introduction")));
					}
					

					jr.setContent(cursor.getString(cursor
							.getColumnIndex("content")));					

					jokeRows.add(jr);

					i++;
				} while (cursor.moveToNext());
			}

		}
		cursor.close();
		dbHelper.close();
	}

	/**
	 * Reads only the first line of the reply as the whole JSON document. Each "post" value is
	 * itself a JSON string, so it is parsed a second time.
	 */
	void populateGlobalRatingsdb(DataBaseHelper dbHelper){
		try {
		    URL url = new URL("http://ratings-server.example/ratings.php");
		    HttpURLConnection con = (HttpURLConnection) url.openConnection();
		    con.setRequestMethod("GET");
		    BufferedReader in = new BufferedReader(
		            new InputStreamReader(con.getInputStream()));
		    String response = in.readLine();
		    
		    Log.v("###Response :: ###",response);
		    
		    JSONObject obj = new JSONObject(response);
		    JSONArray  arr  = obj.getJSONArray("posts");  
		    	    
		    String joke_id;
		    String avg;
    		String count;
		    
		    dbHelper.openDataBase();
		    
		    for (int i = 0; i < arr.length(); i++)
		    {
		        String post = arr.getJSONObject(i).getString("post");
		        
		        JSONObject pobj = new JSONObject(post);
		        joke_id = pobj.getString("joke_id");
		        count = pobj.getString("Count");
		        avg = pobj.getString("avg");
		        // Keeps at most three characters of the average, so "3.6667" becomes "3.6" and "4"
		        // stays "4".
		        avg = avg.substring(0,Math.min(3, avg.length()));
		        
		        Log.v("###Response :: ###",joke_id);		   	      	
		       
		        // Only rating and rater count change; an id with no local row matches nothing and
		        // is ignored.
		        dbHelper.myDataBase.execSQL("UPDATE jokes_table SET rating = ?,no_of_raters = ? WHERE id = ?",
		        		new Object[] { avg, count, joke_id });
	    	       
		    }
		    
		 	 
		    dbHelper.close();
		    
		}
		
		catch (MalformedURLException e){
			System.out.println(e);
		}
		catch (IOException e){
			// A Toast must be shown from the UI thread, so it is posted there from this worker
			// thread.
			runOnUiThread(new Runnable() {
				  public void run() {
                       Toast.makeText(getApplicationContext(),"Please open network connection for global ratings", Toast.LENGTH_SHORT).show();
				  }
			});
			System.out.println(e);
		}
		catch (Exception e){
			System.out.println(e);
		}
		
	}
}
