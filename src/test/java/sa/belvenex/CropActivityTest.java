/*
 * Drives the crop screen through the CropImage singleton. Each test puts a bitmap and an EXIF turn
 * there, starts CropActivity with an Effect whose ratio sets the selector's shape, and reads the
 * result back from the same singleton. The pinch test feeds hand-built MotionEvents to
 * CropImageView and checks the matrix scale.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.belvenex.crop.CropImageView;
import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	private static Intent forRatio(float ratio) {
		// Only the ratio changes between tests.
		Effect effect = new Effect(2, "http://fxapp.example/rest/thumbs/2/preview.jpg", "2026-01-02", "Sepia",
				ratio, "http://fxapp.example/rest/effects/2");
		return new Intent().putExtra("EFFECT", effect);
	}

	private static void photo(int width, int height, int rotate) {
		// Set before startCrop, which waits for this bitmap to be placed in the view.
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
		// Ratio 0.75 on a 400x300 photo gives the largest 3:4 box, full height 300 and width 225;
		// the crop replaces the singleton's bitmap with it.
		assertEquals("225x300", size());
	}

	@Test
	public void rotateTurnsThePhotoAsShownEvenWhenItCameWithAnExifTurn() throws Exception {
		photo(400, 300, 90);
		CropActivity activity = AppTesting.startCrop(forRatio(1.5f));
		// The 90-degree EXIF turn is applied on load, so 400x300 shows as 300x400; one press of
		// rotate turns it a further quarter, back to 400x300.
		assertEquals("300x400", size());

		activity.findViewById(R.id.b_rotate).performClick();
		assertEquals("400x300", size());
	}

	/** A touch event with a finger at each x, all at y 200. */
	private static MotionEvent fingers(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		// X and y precision are 1 and every other field is zero; pointer ids equal the indices, so
		// the second finger has id 1.
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsFromWhereThePinchBeganWithinTheZoomLimits() throws Exception {
		photo(400, 300, 0);
		CropImageView view = (CropImageView) AppTesting.startCrop(forRatio(1f)).findViewById(R.id.cropImageView);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The fitted scale after layout; all pinch expectations are multiples of it.
		float fit = values[Matrix.MSCALE_X];

		view.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
		// The pinch starts with the fingers 100 px apart, so the scale follows the spread divided
		// by 100.
		view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 200));
		// Fingers 200, 400 and then 50 apart: twice, four times and (below the fit) half the start.
		float[][] spreadToScale = { { 300, 2 * fit }, { 500, 4 * fit }, { 150, fit } };
		for (float[] step : spreadToScale) {
			view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, step[0]));
			view.getImageMatrix().getValues(values);
			// On the third step, half the fitted scale is raised back to fit, the lower zoom
			// limit.
			assertEquals(step[1], values[Matrix.MSCALE_X], 0.001f);
		}
	}

	@Test
	public void aTouchBeforeAnyPhotoIsSetDoesNothing() {
		// A bare view with no bitmap: the touches must neither move the matrix nor throw.
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());

		view.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
		view.onTouchEvent(fingers(MotionEvent.ACTION_UP, 100));

		assertTrue(view.getImageMatrix().isIdentity());
	}
}
