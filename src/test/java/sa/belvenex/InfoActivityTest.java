/*
 * Builds the info screen alone and checks three text lines against their strings and the font from
 * Util.getTypeface. It then presses the logo and social buttons and checks that each starts an
 * ACTION_VIEW intent with its own address.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void infoShowsItsLinesInTheInfoFontAndItsButtonsOpenTheSites() {
		InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();

		int[] ids = { R.id.tv_powered_by, R.id.tv_supprot_text1, R.id.tv_supprot_text2 };
		String[] texts = { "Powered by:", "fxapp support:", "support@fxapp.example" };
		for (int i = 0; i < ids.length; i++) {
			TextView line = (TextView) activity.findViewById(ids[i]);
			assertEquals(texts[i], line.getText().toString());
			assertEquals(Util.getTypeface(activity), line.getTypeface());
		}

		activity.findViewById(R.id.ib_logo).performClick();
		// getNextStartedActivity removes what it returns, so each read after a click gets only
		// that click's intent.
		Intent website = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.ib_facebook).performClick();
		Intent facebook = shadowOf(activity).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://fxapp.example/", website.getDataString());
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://fxapp.example/facebook", facebook.getDataString());
	}
}
