package com.aditya.jokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android starts it and prints the cells of its category grid. Not a test:
 * surefire runs it only when named, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		JokesAppTest.waitForServer();
		for (String cell : JokesAppTest.cellNames(JokesAppTest.startApp())) {
			System.out.println(cell);
		}
	}
}
