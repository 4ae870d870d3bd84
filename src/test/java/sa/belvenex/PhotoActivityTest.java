/*
 * Exercises how the photo screen takes in an image: the thumbnail and title it shows, the source
 * dialog, a gallery pick resolved through MediaProvider, camera shots whose EXIF orientation
 * becomes the CropImage rotation, and results that must start no crop. A successful intake leaves
 * the decoded bitmap and the rotation in the CropImage singleton and starts CropActivity with the
 * same Effect. Camera tests write the JPEG at the path the app handed to MediaProvider.call, after
 * choosing the camera and before sending the result.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	private static final Effect SEPIA = new Effect(2, "http://fxapp.example/rest/thumbs/2/preview.jpg",
			"2026-01-02", "Sepia", 0.75f, "http://fxapp.example/rest/effects/2");

	@BeforeClass
	public static void backend() throws Exception {
		AppTesting.startBackend();
	}

	@Test
	public void galleryPickIsDecodedAndHandedToCrop() throws Exception {
		PhotoActivity activity = AppTesting.startPhoto(SEPIA);
		ImageView preview = (ImageView) activity.findViewById(R.id.iv_caption);
		// Waits until the thumbnail url has loaded as a bitmap 240 px wide.
		AppTesting.waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 240);
		assertEquals("Sepia", ((TextView) activity.findViewById(R.id.tv_photo)).getText());

		File photo = AppTesting.writeJpeg(new File(activity.getCacheDir(), "pick.jpg"), 400, 300, Color.BLUE);
		Intent crop = AppTesting.pickFromGallery(activity, photo);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select image", shadowOf(dialog).getTitle());
		ListAdapter items = dialog.getListView().getAdapter();
		// The items come from Util's dialog strings, in the camera-then-gallery order that
		// choosePhotoSource's indices rely on.
		assertEquals("From camera, From gallery", items.getItem(0) + ", " + items.getItem(1));
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals("Sepia", ((Effect) crop.getSerializableExtra("EFFECT")).getName());
		Bitmap bitmap = CropImage.getInstance().getBitmap();
		// A gallery pick keeps the file's size and carries no turn, since the written JPEG has no
		// EXIF orientation.
		assertEquals("400x300 turned 0", bitmap.getWidth() + "x" + bitmap.getHeight() + " turned "
				+ CropImage.getInstance().getRotate());
	}

	@Test
	public void cameraShotIsDecodedTurnedByItsExifOrientationAndHandedToCrop() throws Exception {
		// Each EXIF constant maps to degrees, and NORMAL must give 0.
		int[][] orientationToRotation = { { ExifInterface.ORIENTATION_ROTATE_90, 90 },
				{ ExifInterface.ORIENTATION_ROTATE_180, 180 }, { ExifInterface.ORIENTATION_ROTATE_270, 270 },
				{ ExifInterface.ORIENTATION_NORMAL, 0 } };
		for (int[] pair : orientationToRotation) {
			// A fresh activity per case, so each camera intent pairs with exactly one result.
			PhotoActivity activity = AppTesting.startPhoto(SEPIA);
			Intent camera = AppTesting.choosePhotoSource(activity, 0);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// Written after the camera choice, because that is when the app gives MediaProvider
			// the output path.
			File shot = AppTesting.writeJpeg(new File(AppTesting.MediaProvider._path), 400, 300, Color.RED);
			ExifInterface exif = new ExifInterface(shot.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(pair[0]));
			exif.saveAttributes();

			// With a null data Intent, the app can reach the shot only through the path it chose.
			shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

			assertEquals(CropActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// Height stays 300 for every turn: the photo screen stores the bitmap as decoded and
			// leaves the turn to the crop screen, which applies it.
			assertEquals(300, CropImage.getInstance().getBitmap().getHeight());
			assertEquals(pair[1], CropImage.getInstance().getRotate());
		}
	}

	@Test
	public void cancelledResultOrAShotThatDoesNotDecodeStartsNoCrop() throws Exception {
		PhotoActivity activity = AppTesting.startPhoto(SEPIA);
		Intent camera = AppTesting.choosePhotoSource(activity, 0);
		File shot = AppTesting.writeJpeg(new File(AppTesting.MediaProvider._path), 400, 300, Color.RED);

		// A cancelled result starts nothing, even with a valid shot on disk.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		try (FileOutputStream out = new FileOutputStream(shot)) {
			// Overwrites the same file with bytes that aren't an image, so decoding fails and no
			// crop may start.
			out.write("no image".getBytes());
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraResultWithoutADataUriStillHandsTheShotToCrop() throws Exception {
		PhotoActivity activity = AppTesting.startPhoto(SEPIA);
		Intent camera = AppTesting.choosePhotoSource(activity, 0);
		AppTesting.writeJpeg(new File(AppTesting.MediaProvider._path), 400, 300, Color.RED);

		// An empty Intent with no data Uri; the shot is still found through the stored path.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertEquals(CropActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPickWithoutAFilePathStartsNoCrop() throws Exception {
		PhotoActivity activity = AppTesting.startPhoto(SEPIA);
		Intent gallery = AppTesting.choosePhotoSource(activity, 1);
		AppTesting.MediaProvider._path = null;

		// The media store's row has no path; a document provider that isn't the media store answers nothing.
		String[] picks = { "content://media/external/images/media/1", "content://sa.belvenex.documents/1" };
		for (String picked : picks) {
			// Neither pick resolves to a usable file path, so neither may start a crop.
			shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
