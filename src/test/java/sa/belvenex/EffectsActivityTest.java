/*
 * Runs the launcher against the local server to get its real launch intent, then builds the
 * effects screen from that intent and checks the grid's cells, their thumbnails, and where the
 * cell and info buttons lead.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

	@BeforeClass
	public static void backend() throws Exception {
		AppTesting.startBackend();
	}

	@Test
	public void gridShowsEachEffectAndItsButtonsOpenPhotoAndInfo() throws Exception {
		BelvenexActivity launcher = Robolectric.buildActivity(BelvenexActivity.class).setup().get();
		Intent launch = AppTesting.nextStarted(launcher);
		// The launcher's own intent carries the parsed list, so the grid gets the data a user's
		// launch would give it.
		EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class, launch).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_grid);
		// Waits for all three cells and for every thumbnail to arrive through ImageDownloader.
		AppTesting.waitUntil(() -> grid.getChildCount() == 3 && thumbsLoaded(grid));

		String[] names = { "Grayscale", "Sepia", "Negative" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_grid_cell)).getText());
		}
		// The second cell's button must pass that cell's Effect, Sepia, to the photo screen.
		grid.getChildAt(1).findViewById(R.id.b_grid_cell).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("Sepia", ((Effect) photo.getSerializableExtra("EFFECT")).getName());

		activity.findViewById(R.id.ib_info).performClick();
		assertEquals(InfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static boolean thumbsLoaded(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable thumb = ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_grid_cell)).getDrawable();
			// A cell counts as not loaded while its drawable is null or not a BitmapDrawable, or
			// while the bitmap isn't 120 px wide, the width this test expects of the thumbnails.
			if (!(thumb instanceof BitmapDrawable) || ((BitmapDrawable) thumb).getBitmap().getWidth() != 120) {
				return false;
			}
		}
		return true;
	}
}
