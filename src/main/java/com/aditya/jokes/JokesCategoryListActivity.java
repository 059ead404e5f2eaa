/*
 * Builds the home grid of joke categories from the local jokes table and, when the app starts,
 * pulls newer jokes from a web service into that table. onCreate prepares the database, reads the
 * distinct categories, keeps only those with a known icon, appends two fixed entries and binds
 * them to a GridView. A tap stores the chosen label in JokesListActivity's static category field
 * and then opens that screen. onStart compares a saved "lastupdated" stamp with the current time
 * and, if it is older, runs LongOperation, which requests updates off the UI thread, inserts
 * unseen jokes in onPostExecute and saves a new stamp.
 */
package com.aditya.jokes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokesCategoryListActivity extends Activity {
	GridView gv;
	Context context;
	public static String[] prgmNameList = { "Let Us C", "c++", "JAVA", "Jsp",
			"Microsoft .Net", "Android", "PHP", "Jquery", "JavaScript" };
	public static int[] prgmImages = { R.drawable.icon4, R.drawable.icon4,
			R.drawable.icon4, R.drawable.icon4, R.drawable.icon4,
			R.drawable.icon4, R.drawable.icon4, R.drawable.icon4,
			R.drawable.icon4 };
	ArrayList prgmName;

	/**
	 * Category labels in grid order, with categoryIcons holding the drawable id at the same index.
	 * Both are static, so they outlive the activity and the click handler maps a grid position
	 * back through categoryRows.
	 */
	public static ArrayList categoryRows = new ArrayList();
	public static ArrayList<Integer> categoryIcons = new ArrayList<Integer>();

	TextView titlefave;
	TextView titleRating;
	TextView titlejoke;
	TextView titleNRating;
	public static int jokePosition;
	static int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Besides supplying icons, this map filters the grid: a category read from the table that
		// has no key here is never shown.
		HashMap<String, Integer> hmap = new HashMap<String, Integer>();
		hmap.put("My Favourite", R.drawable.fave);
		hmap.put("Most Popular", R.drawable.fave);
		hmap.put("सामान्य", R.drawable.samanya);
		hmap.put("शराबी", R.drawable.sharabi);
		hmap.put("प्रेमी प्रेमिका", R.drawable.bfgf2);

		hmap.put("पप्पू", R.drawable.pappu);
		hmap.put("छात्र अध्यापक", R.drawable.teacher);
		hmap.put("पति पत्नी", R.drawable.patipatni);
		hmap.put("रजनीकांत", R.drawable.rajnikant);
		hmap.put("Cool SMS", R.drawable.msg);
		hmap.put("व्यावसायिक", R.drawable.vyavsayik);
		hmap.put("नॉन वेज", R.drawable.naughty);
		hmap.put("Latest", R.drawable.latest);

		DataBaseHelper dbHelper = DataBaseHelper.getInstance(this);
		int dbcount = 0;
		try {

			// Any IOException from database preparation becomes an Error, so the screen never
			// opens over a missing database.
			dbHelper.createDataBase();

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}
		// The lists are static and survive recreation, so without clearing them every onCreate
		// would append a second copy of each category.
		categoryRows.clear();
		categoryIcons.clear();

		try {

			dbHelper.openDataBase();

			Cursor c = dbHelper.myDataBase
					.rawQuery(
							"SELECT distinct category FROM jokes_table ",
							null);

			c.moveToFirst();

			if (c != null && c.getCount() > 0) {
				// The do-while reads the row the cursor already points to and then advances, so
				// each distinct category is visited once; a count of zero skips the loop.
				do {
					String category = c.getString(c.getColumnIndex("category"));
					if (hmap.containsKey(category)) {
						categoryRows.add(category);
						categoryIcons.add(hmap.get(category));
						dbcount++;
					}

				} while (c.moveToNext());
			}
			c.close();
			dbHelper.close();

		} catch (SQLException sqle) {

			throw sqle;

		}

		// The two fixed entries always come after the database categories and in this order. If
		// the table yields three known categories, the grid has five cells with My Favourite at
		// index 3 and Latest at index 4.
		categoryRows.add("My Favourite");
		categoryIcons.add(hmap.get("My Favourite"));

		categoryRows.add("Latest");
		categoryIcons.add(hmap.get("Latest"));


		gv = (GridView) findViewById(R.id.gridView1);

		String[] catArr = (String[]) categoryRows.toArray(new String[0]);

		int[] catIconarr = new int[categoryIcons.size()];
		// Unboxes the icon ids into the int[] the adapter takes; a null entry leaves 0, the array
		// default, in that cell.
		for (int i = 0; i < categoryIcons.size(); i++) {
			// Assign each value to int array
			if (categoryIcons.get(i) != null) {
				catIconarr[i] = categoryIcons.get(i);
			}
		}
		gv.setAdapter(new CustomAdapter(this, catArr, catIconarr));

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// The category is handed over through a static field rather than an Intent extra,
				// so it must be set before startActivity; JokesListActivity reads it when it loads
				// its rows.
				JokesListActivity.category = (String) categoryRows.get(position);
				Intent intent = new Intent(JokesCategoryListActivity.this,
						JokesListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}

		});
	}

	@Override
	public void onStart() {
		String serverURL = "";
		super.onStart();

		SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME,
				MODE_PRIVATE);

		// Stamps use "yyyy-MM-dd HHmm", with zero-padded fields ordered from most to least
		// significant, so plain string comparison matches time order. On the same day, "…0930"
		// sorts before "…1015" because '0' < '1' at the first differing character, so the result
		// is negative.
		String lastupdate = prefs.getString("lastupdated", "2016-12-01 0000");		

		java.util.Date date = new java.util.Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmm");
		String currdate = sdf.format(date);
		int comparisionResult = lastupdate.compareTo(currdate); 
		
		// Because the stamp has minute precision, any start at least one minute after the last
		// saved stamp triggers a request. Only substring(0, 10), the "yyyy-MM-dd" part, is sent to
		// the server.
		if (comparisionResult < 0) {
			serverURL = "http://jokes-server.example/jokes/updates.php?lastupdated="
					+ lastupdate.substring(0, 10); //sending last update date to get list of new jokes which is not in local database

			new LongOperation().execute(serverURL);
		}

	}

	/**
	 * Preference file shared by onStart, which reads "lastupdated", and LongOperation, which
	 * writes it.
	 */
	public static String MY_PREFS_NAME = "my preferences";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = true;
		// Back sends the user to the home screen with a HOME intent instead of finishing this
		// activity, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		} else {
			rt = super.onKeyDown(keyCode, event);
		}
		return rt;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * doInBackground fills Content or Error on a worker thread, and onPostExecute reads them on
	 * the UI thread to write to the database.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

		private String Content;

		private final HttpClient Client = new DefaultHttpClient();
		private String Error = null;

		private ProgressDialog Dialog = new ProgressDialog(
				JokesCategoryListActivity.this);

		String data = "";
		TextView uiUpdate = (TextView) findViewById(R.id.output);
		TextView jsonParsed = (TextView) findViewById(R.id.jsonParsed);
		int sizeData = 0;

		EditText serverText = (EditText) findViewById(R.id.serverText);

		protected void onPreExecute() {			

			try {

				// set http post data here
				data += "&" + URLEncoder.encode("data", "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {

			/************ Make Post Call To Web Server ***********/
			BufferedReader reader = null;

			// Send data
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				// Send POST data request
				URLConnection conn = url.openConnection();
				// Enabling output makes the connection send a request body, which for HTTP turns
				// it into a POST; the body must be written before getInputStream reads the reply.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();
				wr.close();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + " \n ");
				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				// On any failure only the message is kept; Content stays null, so onPostExecute
				// neither inserts rows nor advances the stamp.
				Error = ex.getMessage();
			} finally {
				try {
					// If opening the stream failed, reader is still null; the resulting exception
					// is absorbed by the empty catch.
					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (Content != null) {
				// Drops any text before the first '{', so a reply such as "<br> {…}" parses from
				// the brace. With no brace, indexOf gives -1, max makes it 0, the whole text is
				// parsed and the JSONException is caught below.
				String json = Content.substring(Math.max(0, Content.indexOf("{")));
				

				if (Error != null) {
				} else {
				
					try {

						String OutputData = "";
						JSONObject jsonResponse;

						jsonResponse = new JSONObject(json);

						// Expected shape is {"posts":[{"post":{…}}, …]}; a missing key throws
						// JSONException, which skips the stamp update.
						JSONArray jsonMainNode = jsonResponse
								.getJSONArray("posts");

						// Loop through each branch with loop

						int lengthJsonArr = jsonMainNode.length();

						for (int i = 0; i < lengthJsonArr; i++) {

							JSONObject post = jsonMainNode.getJSONObject(i);
							JSONObject jsonChildNode = post
									.getJSONObject("post");

							// Storing each json item values in variables
							String scontent = jsonChildNode
									.optString("content");
							String id = jsonChildNode.optString("id");
							String date_added = jsonChildNode
									.optString("date_added");
							String introduction = jsonChildNode.optString(
									"introduction");
							String category = jsonChildNode.optString(
									"category");

							OutputData += " Name           : "
									+ scontent
									+ " Number      : "
									+ id
									+ " Time                : "
									+ date_added
									+ " Introduction                : "
									+ introduction
									+ " category                : "
									+ category
									+ " -------------------------------------------------- ";

							DataBaseHelper dbHelper = DataBaseHelper
									.getInstance(JokesCategoryListActivity.this);
							try {

								dbHelper.createDataBase();

							} catch (IOException ioe) {

								throw new Error("Unable to create database");

							}

							try {

								dbHelper.openDataBase();

								// Checking for the id first means a repeated reply, or one that
								// overlaps rows already stored, adds no duplicates.
								Cursor c = dbHelper.myDataBase.rawQuery(
										"SELECT id FROM jokes_table where id = ?",
										new String[] { id });

								if (c != null && c.getCount() > 0) {

								} else {
									// Only these five columns are set; the table's own defaults
									// fill the rest, such as rating and favourite.
									String sql = "Insert into jokes_table('id','introduction','category','content','date_added') values ( ?, ?, ?, ?, ?)";
									dbHelper.myDataBase.execSQL(sql, new String[] { id,
											introduction, category, scontent,
											date_added });

								}
								c.close();
								dbHelper.close();

							} catch (SQLException sqle) {

								throw sqle;

							}
						}
					
						
						// The stamp is saved only after every post is handled. If parsing fails
						// partway, earlier inserts remain but the old stamp stays, so the next
						// start asks again and the id check skips what is already stored.
						SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();				
					
						java.util.Date date = new java.util.Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmm");
						String modifiedDate = sdf.format(date);					
						
						editor.putString("lastupdated", modifiedDate);
						editor.commit();

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}// end async task

}
