/*
 * Launches Tip once under Robolectric and writes each button label to standard output in screen
 * order, with no assertions, so a failure shows only as an exception.
 */
package org.pridalio;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Tip in its host, Robolectric, and prints the labels of the buttons that its screen shows: mvn -q test -Dtest=TipStart */
@RunWith(RobolectricTestRunner.class)
public class TipStart {

	@Test
	public void start() {
		Tip tip = Robolectric.buildActivity(Tip.class).setup().get();
		// Assumes the content view's first child holds only Buttons; any other child makes the
		// cast in the loop throw ClassCastException.
		ViewGroup screen = (ViewGroup) ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			System.out.println(((Button) screen.getChildAt(i)).getText());
		}
	}
}
