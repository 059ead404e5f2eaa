/*
 * Checks the order each JokeRow comparator gives by sorting small hand-made rows and comparing the
 * resulting id sequence.
 */
package com.aditya.jokes;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class JokeRowTest {

	/**
	 * Builds a row with every field set, so each test varies only the field its comparator reads
	 * and leaves the rest at 0 or empty.
	 */
	static JokeRow row(int id, String date, float rating, int nRatings, int favorite, String intro) {
		JokeRow row = new JokeRow();
		row.setJokeid(id);
		row.setDate_added(date);
		row.setRating(rating);
		row.setN_ratings(nRatings);
		row.setFavorite(favorite);
		row.setIntro(intro);
		return row;
	}

	/**
	 * Sorts a copy of the rows and joins their ids with spaces, trimming the trailing one; ids 3,
	 * 12, 7, 1 give "3 12 7 1". Collections.sort is stable, so rows the comparator calls equal
	 * keep their given order.
	 */
	static String idsSortedBy(Comparator<JokeRow> comparator, JokeRow... rows) {
		List<JokeRow> list = new ArrayList<JokeRow>(Arrays.asList(rows));
		Collections.sort(list, comparator);
		StringBuilder ids = new StringBuilder();
		for (JokeRow row : list) {
			ids.append(row.getJokeid()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void dateSortsNewestFirstAndHigherIdFirstOnTheSameDay() {
		// Rows 7 and 12 share a date, so 12 coming before 7 shows the tie-break on the higher id.
		assertEquals("3 12 7 1", idsSortedBy(JokeRow.date_COMPARATOR,
				row(1, "2015-12-31", 0, 0, 0, "a"), row(7, "2016-05-01", 0, 0, 0, "b"),
				row(12, "2016-05-01", 0, 0, 0, "c"), row(3, "2016-11-02", 0, 0, 0, "d")));
	}

	@Test
	public void ratingSortsHighestFirstThenMostRatings() {
		// Rows 1 and 2 tie at 4.5, so row 2 with 10 raters precedes row 1 with 3. Row 4 leads with
		// a single rater because the rating is compared first.
		assertEquals("4 2 1 3", idsSortedBy(JokeRow.Rating_COMPARATOR,
				row(1, "", 4.5f, 3, 0, ""), row(2, "", 4.5f, 10, 0, ""),
				row(3, "", 2f, 50, 0, ""), row(4, "", 5f, 1, 0, "")));
		assertEquals(0, JokeRow.Rating_COMPARATOR.compare(row(1, "", 3f, 2, 0, ""), row(2, "", 3f, 2, 0, "")));
	}

	@Test
	public void numberOfRatingsSortsMostFirst() {
		assertEquals("2 3 1", idsSortedBy(JokeRow.nRating_COMPARATOR,
				row(1, "", 0, 1, 0, ""), row(2, "", 0, 9, 0, ""), row(3, "", 0, 4, 0, "")));
	}

	@Test
	public void favouritesComeFirst() {
		assertEquals("2 1 3", idsSortedBy(JokeRow.favorite_COMPARATOR,
				row(1, "", 0, 0, 0, ""), row(2, "", 0, 0, 1, ""), row(3, "", 0, 0, 0, "")));
	}

	@Test
	public void introSortsAscendingWithCapitalsFirst() {
		// "Zoo" sorting first shows a case-sensitive comparison, where capital letters order
		// before lowercase ones.
		assertEquals("3 2 1", idsSortedBy(JokeRow.name_COMPARATOR,
				row(1, "", 0, 0, 0, "beer"), row(2, "", 0, 0, 0, "apple"), row(3, "", 0, 0, 0, "Zoo")));
	}
}
