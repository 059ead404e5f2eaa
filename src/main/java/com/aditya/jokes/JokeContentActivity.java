/*
 * Shows one joke taken from the list activity's static jokeRows at its static jokePosition. From
 * here the user can move to neighbouring jokes, share the text, toggle a favourite flag in the
 * database and send a rating. Moving to another joke changes the shared position, starts a fresh
 * instance and finishes this one, so every joke goes through onCreate. Ratings are posted from a
 * background task that reads the same shared position.
 */
package com.aditya.jokes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JokeContentActivity extends Activity {

	private RatingBar ratingBar;
	/**
	 * Set in onCreate and read by RatingPoster to get the device ID sent with a rating.
	 */
	TelephonyManager mgr;

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void doNotShare(View view) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including those made by the previous and next buttons, so each
		// joke viewed counts as one launch toward the rating prompt.
		AppRater.app_launched(this);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		setContentView(R.layout.activity_joke);


		// jokeRows and jokePosition must already be set; a position outside the list makes get
		// throw.
		final JokeRow jokeRow = (JokeRow) (JokesListActivity.jokeRows.get(JokesListActivity.jokePosition));

		TextView contentTextView = (TextView) findViewById(R.id.textView1);

		contentTextView.setText(jokeRow.getContent());

		contentTextView.setMovementMethod(new ScrollingMovementMethod());


		TextView shareWithTextView = (TextView) findViewById(R.id.textView3); 
		TextView previous = (TextView) findViewById(R.id.prev); 
		TextView next = (TextView) findViewById(R.id.next);
		TextView back = (TextView) findViewById(R.id.textViewBack);
		
		final AdView mAdView = (AdView) findViewById(R.id.adView);	
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
	    adRequestBuilder.addTestDevice("10F85429CD417BC8008F4763C3A1AA6C");

	    mAdView.setAdListener(new ToastAdListener(this));
	    mAdView.loadAd(adRequestBuilder.build());	

		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// Every change posts a rating, and fromUser is not checked, so a change made from
				// code would post too.
				new RatingPoster().execute(rating);
			}
		});
	    
		final DataBaseHelper myDbHelper = DataBaseHelper.getInstance(this);

		// Hiding the arrows at the ends keeps the shared position inside the list. With five rows,
		// position 0 hides previous and position 4 hides next.
		if(JokesListActivity.jokePosition==0){
			previous.setVisibility(View.INVISIBLE);
		}

		if(JokesListActivity.jokePosition==JokesListActivity.jokeRows.size()-1){
			next.setVisibility(View.INVISIBLE);
		}

		previous.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {	
				// The shared position is moved before the new instance starts, because that
				// instance reads it in onCreate. This instance is finished, so the new one takes
				// its place on the back stack.
				JokesListActivity.jokePosition= JokesListActivity.jokePosition-1;

				Intent viewIntent = new Intent(JokeContentActivity.this, JokeContentActivity.class);					

				startActivity(viewIntent);					
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out); 

			}
		});

		back.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {				
				Intent viewIntent = new Intent(JokeContentActivity.this, JokesListActivity.class);	
				// If the list activity is already in the task, CLEAR_TOP brings it forward and
				// closes the activities above it, this one included.
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(viewIntent);					
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out); 
			}
		});

		next.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {	
				// Mirrors the previous button: the position moves first, so the new instance reads
				// the next joke.
				JokesListActivity.jokePosition=JokesListActivity.jokePosition+1;

				Intent viewIntent = new Intent(JokeContentActivity.this, JokeContentActivity.class);					

				startActivity(viewIntent);					
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out); 

			}
		});		

		shareWithTextView.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {	

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");				
				share.putExtra(Intent.EXTRA_SUBJECT, "Joke");
				share.putExtra(Intent.EXTRA_TEXT, jokeRow.getContent());				
				startActivity(Intent.createChooser(share, "title"));
			}
		});	

		final ImageView fav_img = (ImageView) findViewById(R.id.imageView1);                
		ImageView shareButton = (ImageView) findViewById(R.id.imageView2);                

		// Only a stored value of 1 counts as favourite; any other value shows the empty icon.
		if(jokeRow.getFavorite() != 1) {
			fav_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.fav_no));	
		}
		else {
			fav_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.fav_yes));	
		}

		fav_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// The icon changes before the database write, and the in-memory row is updated
				// only after execSQL returns. If the update throws, the exception is rethrown and
				// the row keeps its old flag while the icon already shows the new one.
				if(jokeRow.getFavorite() != 1) {
					fav_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.fav_yes));	

					try {
						myDbHelper.openDataBase();

						String updateQuery = "UPDATE jokes_table set favorite = '1' where id = "+jokeRow.getJokeid();

						myDbHelper.myDataBase.execSQL(updateQuery);	

						jokeRow.setFavorite(1);

					} catch(SQLException sqle) {
						throw sqle;
					}
				}
				else {
					fav_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.fav_no));		

					try {
						myDbHelper.openDataBase();

						String updateQuery = "UPDATE jokes_table set favorite = '0' where id = "+jokeRow.getJokeid();

						myDbHelper.myDataBase.execSQL(updateQuery);	

						jokeRow.setFavorite(0);

					} catch(SQLException sqle) {
						throw sqle;
					}
				}		

			}
		});	

		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// Same plain-text share as the text link above, offered through a chooser.
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");				
				share.putExtra(Intent.EXTRA_SUBJECT, "Joke");
				share.putExtra(Intent.EXTRA_TEXT, jokeRow.getContent());				
				startActivity(Intent.createChooser(share, "title"));																		
			}
		});	
	}

	/**
	 * Sends one rating over HTTP off the UI thread; execute receives the rating as its only
	 * parameter.
	 */
	final class RatingPoster extends AsyncTask<Object, Integer, String>{

		@Override
		protected String doInBackground(Object... params) {
			// The rating arrives as an Object, so it is read back through its string form.
			Float rating = Float.parseFloat(params[0].toString());
			// The joke is looked up when the task runs, not when the rating was given.
			JokeRow row = (JokeRow) JokesListActivity.jokeRows.get(JokesListActivity.jokePosition);
			String imei = mgr.getDeviceId();
			try {

				// The joke id, device ID and rating travel as query parameters even though the
				// method is POST.
				URL url = new URL("http://ratings.example/testws.php?jokeid=" + row.getJokeid() + "&iemi=" + imei + "&rating=" + rating);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String response=rd.readLine();
				Log.v("###Response :: ###",response);
			} catch (MalformedURLException e) {
				System.out.println(e);
			} catch( IOException e){
				// doInBackground runs off the UI thread, so the toast is posted back to it.
				JokeContentActivity.this.runOnUiThread(new Runnable() {  
					public void run() {
						showToast("Please open network connection for rating");
					}
				});
				System.out.println(e);
			} catch (Exception e){
				System.out.println(e);
			}
			// The result is the same whatever happened, and onPostExecute ignores it.
			return "ok";
		}

		protected void onPostExecute(String result) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back returns to the list activity below, closing the jokes above it, and consumes the
		// key instead of passing it on; all other keys keep the default handling.
		if (keyCode ==KeyEvent.KEYCODE_BACK) 
		{   
			Intent viewIntent = new Intent(JokeContentActivity.this, JokesListActivity.class);					
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(viewIntent);			
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out); 
			result=true;
		}
		else
			result=super.onKeyDown(keyCode, event);		

		return result;
	}
}
