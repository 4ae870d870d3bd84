/*
 * Builds a Metric on Robolectric's application context, calls getSelectorRectangle with 400, 300
 * and 0.5, and checks the selector's place and size for square, narrow and wide ratios.
 */
package sa.belvenex.crop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricTest {

	/** The selector's place and size, as left,top widthxheight. */
	private static String selector(float ratio) {
		Context context = RuntimeEnvironment.getApplication();
		CoordinatesSelector s = new Metric(context).getSelectorRectangle(ratio, context, 400, 300, 0.5f);
		return s.getDownX() + "," + s.getDownY() + " " + s.getWidth() + "x" + s.getHeight();
	}

	@Test
	public void selectorKeepsTheShortSideForTheLongerOneAndIsCentredOnTheUsableScreen() {
		// The default screen is 320 x 470 px at density 1: three 25 px status bars leave 395 px.
		assertEquals("85.0,122.5 150.0x150.0", selector(1));
		// In each expected value the ratio is width / height and the longer side stays 150, e.g.
		// 0.75 × 150 = 112.5 wide and 150 / 1.5 = 100 high; the selector is centred, with left =
		// (320 − width) / 2 and top = (395 − height) / 2, so (320 − 112.5) / 2 = 103.75.
		assertEquals("103.75,122.5 112.5x150.0", selector(0.75f));
		assertEquals("85.0,147.5 150.0x100.0", selector(1.5f));
	}
}
