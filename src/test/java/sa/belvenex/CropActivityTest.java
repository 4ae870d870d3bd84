package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	private static Intent forRatio(float ratio) {
		Effect effect = new Effect(2, "http://fxapp.example/rest/thumbs/2/preview.jpg", "2026-01-02", "Sepia",
				ratio, "http://fxapp.example/rest/effects/2");
		return new Intent().putExtra("EFFECT", effect);
	}

	private static void photo(int width, int height, int rotate) {
		CropImage.getInstance().setBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		CropImage.getInstance().setRotate(rotate);
	}

	private static String size() {
		Bitmap bitmap = CropImage.getInstance().getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void cropHandsBackThePartUnderASelectorOfTheEffectsRatio() throws Exception {
		photo(400, 300, 0);
		CropActivity activity = AppTesting.startCrop(forRatio(0.75f));

		activity.findViewById(R.id.b_crop).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals("225x300", size());
	}

	@Test
	public void rotateTurnsThePhotoAsShownEvenWhenItCameWithAnExifTurn() throws Exception {
		photo(400, 300, 90);
		CropActivity activity = AppTesting.startCrop(forRatio(1.5f));
		assertEquals("300x400", size());

		activity.findViewById(R.id.b_rotate).performClick();
		assertEquals("400x300", size());
	}
}
