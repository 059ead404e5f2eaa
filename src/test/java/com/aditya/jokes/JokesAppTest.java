/*
 * Robolectric tests that start the jokes app from its manifest launcher and drive it the way a
 * user would, with clicks, key presses and rating changes. They then check views, the SQLite jokes
 * table and shared preferences. Before each test the DataBaseHelper singleton is reset and the
 * test waits for the HTTP server on the http.proxyPort system property, which the start-up sync
 * reaches. The helpers chain together: startApp returns the category grid, openCategory and
 * openJoke click items and use follow to build the screen the app just started, and
 * finishBackground lets background work and its main-thread results complete. throughPort points
 * the proxy port at a local socket or HttpServer to give the app a silent or wrong server.
 */
package com.aditya.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, driven from its launcher as a user drives them, against the stand-in server
 * that the proxy setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class JokesAppTest {

	/**
	 * Expected intro text of the first row in the "सामान्य" list, which is compared in
	 * aCellOpensItsCategoryFavouritesOrLatestNewestFirst.
	 */
	static final String JOKE_2_START = "मेहमान: आपका कुत्ता मुझे इतना घूर क्यों ";

	@Before
	public void freshApp() throws Exception {
		// each test has a fresh data folder
		DataBaseHelper.instance = null;
		// Without this wait, a server that is not yet listening would make startApp's sync fail
		// and change what the test sees.
		waitForServer();
	}

	/** Waits until the stand-in server that the proxy setting names takes connections. */
	static void waitForServer() throws Exception {
		// Throws NumberFormatException when the property is unset, so a run without a proxy port
		// fails here rather than in a test.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		// Tries up to 100 connects with 200 ms pauses, so roughly 20 seconds pass before the last
		// IOException is rethrown.
		for (int tries = 1;; tries++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				// A successful connect is enough; try-with-resources closes the probe socket
				// straight away.
				return;
			} catch (IOException notYet) {
				if (tries == 100) {
					throw notYet;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Starts the launcher that the manifest names, as Android does, and lets its start-up sync finish. */
	static JokesCategoryListActivity startApp() throws Exception {
		// The launcher class is taken from the manifest instead of being named here, so the cast
		// on return fails with ClassCastException if the manifest's launcher stops being
		// JokesCategoryListActivity.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.aditya.jokes");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start and resume, as a real launch does.
		Activity started = Robolectric.buildActivity(launcher, launch).setup().get();
		finishBackground();
		return (JokesCategoryListActivity) started;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the app's AsyncTasks finish, then runs what they hand to the main thread. */
	static void finishBackground() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countDown runs
		// only after every task already queued has finished; the 30-second await turns a stuck
		// task into a failed assertion.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// onPostExecute callbacks are posted to the main looper, so they only run once it is idled
		// here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the app started last, as Android would. */
	static <T extends Activity> T follow(Class<T> expected) {
		// Takes the next recorded start intent off Robolectric's queue; if nothing was started it
		// is null and the next line throws.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Builds a new instance from the recorded intent; the activity that fired the intent keeps
		// running unless it finished itself.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Builds every adapter item with no recycled view, so the result covers the whole adapter and
	 * not only the rows laid out on screen; it works for the grid and the lists alike.
	 */
	static List<String> texts(Activity activity, int listId, int textId) {
		AdapterView<?> list = activity.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, (ViewGroup) list);
			texts.add(((TextView) item.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static List<String> cellNames(JokesCategoryListActivity launcher) {
		return texts(launcher, R.id.gridView1, R.id.cellName);
	}

	static JokesListActivity openCategory(JokesCategoryListActivity launcher, String name) {
		// indexOf gives -1 for a missing name, and the click then goes to position -1.
		int position = cellNames(launcher).indexOf(name);
		((AdapterView<?>) launcher.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		return follow(JokesListActivity.class);
	}

	static JokeContentActivity openJoke(JokesListActivity list, int position) {
		((AdapterView<?>) list.findViewById(R.id.listView1)).performItemClick(null, position, position);
		return follow(JokeContentActivity.class);
	}

	static String jokeText(Activity joke) {
		return ((TextView) joke.findViewById(R.id.textView1)).getText().toString();
	}

	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the first column of the first row, or null when the query matches no rows; the
	 * database is opened and closed around each call.
	 */
	static String queryOne(String sql) {
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(app());
		dbHelper.openDataBase();
		Cursor cursor = dbHelper.myDataBase.rawQuery(sql, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		dbHelper.close();
		return value;
	}

	static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the app's requests sent to the given port instead of the stand-in server. */
	static void throughPort(int port, Steps steps) throws Exception {
		// The saved value is written back in finally, so later tests see the original port even
		// when the steps throw; System.setProperty throws NullPointerException if the property was
		// never set.
		String standIn = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", standIn);
		}
	}

	/** Whether the activity was started to return to one below it, closing those above. */
	static boolean returnsToTheOneBelow(Activity activity) {
		// FLAG_ACTIVITY_CLEAR_TOP is the flag that brings an existing activity forward and
		// finishes those above it.
		return (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
	}

	// Start / categories

	@Test
	public void startShowsTheShippedCategoriesThenFavouriteAndLatestAndBackGoesHome() throws Exception {
		JokesCategoryListActivity launcher = startApp();
		assertEquals(Arrays.asList("सामान्य", "शराबी", "पप्पू", "My Favourite", "Latest"), cellNames(launcher));

		pressBack(launcher);
		// Back on the launcher is expected to start the home screen rather than just finish.
		assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void theCategoryScreenInflatesItsMenu() throws Exception {
		JokesCategoryListActivity launcher = startApp();
		assertTrue(launcher.onCreateOptionsMenu(new RoboMenu(launcher)));
	}

	@Test
	public void oneUsersCloseLeavesTheDatabaseOpenForAnother() throws Exception {
		// Two opens and then one close must leave the connection open, so one user's close does
		// not break another who still holds it.
		DataBaseHelper dbHelper = DataBaseHelper.getInstance(startApp());
		dbHelper.openDataBase();
		dbHelper.openDataBase();
		dbHelper.close();
		assertTrue(dbHelper.myDataBase.isOpen());
	}

	// New jokes

	@Test
	public void startFetchesTheNewJokesAndTheNextStartShowsTheirCategoriesWithTheirIcons() throws Exception {
		startApp();
		// Id 101 is absent from the shipped data, so finding it shows the start-up fetch stored
		// new rows.
		assertEquals("रजनीकांत", queryOne("SELECT category FROM jokes_table WHERE id = 101"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only the yyyy-MM-dd prefix is compared, formatted in the device's default time zone.
		assertTrue(prefs(JokesCategoryListActivity.MY_PREFS_NAME).getString("lastupdated", "").startsWith(today));

		JokesCategoryListActivity again = startApp();
		// New categories appear after the shipped ones and before the two fixed cells; position 3
		// is the first new one, whose icon is checked next.
		assertEquals(Arrays.asList("सामान्य", "शराबी", "पप्पू", "रजनीकांत", "पति पत्नी", "My Favourite", "Latest"),
				cellNames(again));
		AdapterView<?> grid = again.findViewById(R.id.gridView1);
		ImageView icon = grid.getAdapter().getView(3, null, grid).findViewById(R.id.cellIcon);
		assertEquals(R.drawable.rajnikant, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noFetchWhileTheStoredTimeIsNotOlderThanNow() throws Exception {
		// A stored time far in the future is never older than now, so the app must skip the fetch
		// and id 101 stays absent.
		prefs(JokesCategoryListActivity.MY_PREFS_NAME).edit().putString("lastupdated", "9999-12-31 1200").commit();
		startApp();
		assertNull(queryOne("SELECT id FROM jokes_table WHERE id = 101"));
	}

	@Test
	public void withTheServerDownTheAppStartsAndARatingShowsAToast() throws Exception {
		// Port 0 picks a free loopback port; the thread accepts and closes each connection at
		// once, so the app connects but gets no reply, and the thread ends when close() below
		// makes accept throw.
		final ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					while (true) {
						down.accept().close();
					}
				} catch (IOException closed) {
				}
			}
		}.start();
		try {
			throughPort(down.getLocalPort(), () -> {
				JokesCategoryListActivity launcher = startApp();
				// Only the three shipped categories plus the two fixed cells remain, and
				// lastupdated stays unset, so a failed sync is retried on the next start.
				assertEquals(5, cellNames(launcher).size());
				assertNull(prefs(JokesCategoryListActivity.MY_PREFS_NAME).getString("lastupdated", null));

				JokeContentActivity joke = openJoke(openCategory(launcher, "पप्पू"), 0);
				((RatingBar) joke.findViewById(R.id.ratingBar1)).setRating(3);
				// The rating request runs as an AsyncTask, and its toast appears only after the
				// main looper runs its result.
				finishBackground();
				assertTrue(ShadowToast.showedToast("Please open network connection for rating"));
			});
		} finally {
			down.close();
		}
	}

	@Test
	public void anErrorPageInPlaceOfTheNewJokesStoresNothingAndTheAppStarts() throws Exception {
		HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with an HTML body, so the app gets a successful status with
		// content that is not jokes data.
		errorPage.createContext("/", exchange -> {
			byte[] page = "<html>Service unavailable</html>".getBytes("UTF-8");
			// The request body is drained before replying so the connection is left in a clean
			// state for the response.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		errorPage.start();
		try {
			throughPort(errorPage.getAddress().getPort(), () -> {
				assertEquals(5, cellNames(startApp()).size());
				assertNull(prefs(JokesCategoryListActivity.MY_PREFS_NAME).getString("lastupdated", null));
			});
		} finally {
			errorPage.stop(0);
		}
	}

	// Open a category

	@Test
	public void aCellOpensItsCategoryFavouritesOrLatestNewestFirst() throws Exception {
		JokesCategoryListActivity launcher = startApp();
		JokesListActivity general = openCategory(launcher, "सामान्य");
		assertEquals(Arrays.asList(JOKE_2_START, "घड़ी"), texts(general, R.id.listView1, R.id.rowIntro));

		// No joke is marked favourite in the shipped data, so the list starts empty.
		assertEquals(0, texts(openCategory(launcher, "My Favourite"), R.id.listView1, R.id.rowIntro).size());

		List<String> latest = texts(openCategory(launcher, "Latest"), R.id.listView1, R.id.rowIntro);
		// Latest holds 8 jokes with the newest first; the first three are checked by their intro
		// text.
		assertEquals(8, latest.size());
		assertEquals(Arrays.asList("याद", "अलार्म", "गणित"), latest.subList(0, 3));
	}

	// Read a joke

	@Test
	public void aRowOpensItsJokeAndPreviousNextAndBackStepThroughTheList() throws Exception {
		JokesListActivity list = openCategory(startApp(), "शराबी");
		JokeContentActivity first = openJoke(list, 0);
		assertTrue(jokeText(first).startsWith("पत्नी: तुमने कसम"));
		// With two jokes in this category, the first hides prev and the last hides next.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.prev).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.next).getVisibility());

		first.findViewById(R.id.next).performClick();
		// Next and prev finish the current screen and start a new one for the neighbouring joke,
		// so the back stack stays one joke deep.
		assertTrue(first.isFinishing());
		JokeContentActivity second = follow(JokeContentActivity.class);
		assertTrue(jokeText(second).startsWith("शराबी ने खंभे"));
		assertEquals(View.VISIBLE, second.findViewById(R.id.prev).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.next).getVisibility());

		second.findViewById(R.id.prev).performClick();
		assertTrue(second.isFinishing());
		JokeContentActivity firstAgain = follow(JokeContentActivity.class);
		assertEquals(jokeText(first), jokeText(firstAgain));

		firstAgain.findViewById(R.id.textViewBack).performClick();
		// The back text and the back key both return to the list with CLEAR_TOP, and the list's
		// menu text and back key do the same to the categories.
		assertTrue(returnsToTheOneBelow(follow(JokesListActivity.class)));
		pressBack(firstAgain);
		assertTrue(returnsToTheOneBelow(follow(JokesListActivity.class)));
		list.findViewById(R.id.textViewMenu).performClick();
		assertTrue(returnsToTheOneBelow(follow(JokesCategoryListActivity.class)));
		pressBack(list);
		assertTrue(returnsToTheOneBelow(follow(JokesCategoryListActivity.class)));
	}

	// Favourite

	@Test
	public void theStarTogglesTheStoredFavouriteThatMyFavouriteLists() throws Exception {
		JokesCategoryListActivity launcher = startApp();
		JokeContentActivity joke = openJoke(openCategory(launcher, "पप्पू"), 0);
		View star = joke.findViewById(R.id.imageView1);
		// The star's state is read from the drawable resource its background was created from.
		assertEquals(R.drawable.fav_no, shadowOf(star.getBackground()).getCreatedFromResId());

		star.performClick();
		assertEquals(R.drawable.fav_yes, shadowOf(star.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("गणित"),
				texts(openCategory(launcher, "My Favourite"), R.id.listView1, R.id.rowIntro));

		star.performClick();
		assertEquals(R.drawable.fav_no, shadowOf(star.getBackground()).getCreatedFromResId());
		// After two toggles the stored flag is back to 0; id 6 is the first joke in the "पप्पू"
		// list.
		assertEquals("0", queryOne("SELECT favorite FROM jokes_table WHERE id = 6"));
	}

	// Share

	@Test
	public void theShareTextAndIconEachOpenAChooserWithTheJoke() throws Exception {
		JokeContentActivity joke = openJoke(openCategory(startApp(), "पप्पू"), 0);
		// Both the share text and the share icon must wrap a send intent in a chooser, with
		// EXTRA_TEXT equal to the joke shown.
		for (int id : new int[] { R.id.textView3, R.id.imageView2 }) {
			joke.findViewById(id).performClick();
			Intent chooser = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(jokeText(joke), share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	// Rate a joke, global ratings

	@Test
	public void twoRatingsShowInTheJokesRowAsTheirAverageAndCount() throws Exception {
		JokeContentActivity joke = openJoke(openCategory(startApp(), "शराबी"), 1);
		RatingBar ratingBar = joke.findViewById(R.id.ratingBar1);
		// Each rating is left to finish before the next one, so the server records 4 and then 2 in
		// that order.
		ratingBar.setRating(4);
		finishBackground();
		ratingBar.setRating(2);
		finishBackground();

		// the list reads the global ratings in the background when it opens
		joke.findViewById(R.id.textViewBack).performClick();
		follow(JokesListActivity.class);
		// The list's ratings read is not awaited by finishBackground, so the test polls the table
		// until no_of_raters for id 3 reaches 2, for up to about 10 seconds.
		for (int tries = 0; tries < 100 && !"2".equals(queryOne("SELECT no_of_raters FROM jokes_table WHERE id = 3")); tries++) {
			Thread.sleep(100);
		}
		joke.findViewById(R.id.textViewBack).performClick();
		JokesListActivity list = follow(JokesListActivity.class);
		// The list is opened again so its rows are built from the updated table: (4 + 2) / 2 = 3.0
		// from 2 raters.
		assertEquals("3.0 ★ (2)", texts(list, R.id.listView1, R.id.rowRating).get(1));
	}

	// Rate-the-app prompt

	@Test
	public void everyTwentiethJokeOpenedAsksToRateTheApp() throws Exception {
		JokesListActivity list = openCategory(startApp(), "पप्पू");
		SharedPreferences rater = prefs("apprater");
		// Each opened joke adds one to launch_count: from 18 the first open makes 19 and shows no
		// dialog, and the second makes 20, shows the prompt and resets the count to 0.
		rater.edit().putLong("launch_count", 18).commit();
		openJoke(list, 0);
		assertNull(ShadowDialog.getLatestDialog());

		openJoke(list, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, rater.getLong("launch_count", -1));
		button(dialog, 2, "Remind me later").performClick();
		assertFalse(dialog.isShowing());

		// Starting from 19, one open reaches 20 again, and this time the rate button is pressed.
		rater.edit().putLong("launch_count", 19).commit();
		openJoke(list, 0);
		button(ShadowDialog.getLatestDialog(), 1, "Rate HINDI JOKES").performClick();
		assertEquals(Uri.parse("market://details?id=com.aditya.jokes"),
				shadowOf(app()).getNextStartedActivity().getData());
	}

	/**
	 * Reads the button by its index in the dialog's first content child and checks its label, so a
	 * reordering of the buttons fails here.
	 */
	static Button button(Dialog dialog, int index, String text) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		Button button = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
		assertEquals(text, button.getText().toString());
		return button;
	}

	// Ads

	@Test
	public void theBannerReportsThatNoAdCame() throws Exception {
		openJoke(openCategory(startApp(), "पप्पू"), 0);
		// With no ad delivered in tests, the banner's load-failure callback is expected to show
		// this toast.
		assertEquals("Ad failed to load: no ad came", ShadowToast.getTextOfLatestToast());
	}
}
