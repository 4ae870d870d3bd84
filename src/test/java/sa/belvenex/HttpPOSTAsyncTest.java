/*
 * Covers HttpPOSTAsync from both ends: a full run from a gallery pick through crop to the preview
 * screen against the local server, and four failures that must each end in the same alert with no
 * screen started. The failures use the CropImage bitmap as the upload and a local HttpServer for
 * broken replies.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class HttpPOSTAsyncTest {

	private static final Effect GRAYSCALE = new Effect(1, "http://fxapp.example/rest/thumbs/1/preview.jpg",
			"2026-01-01", "Grayscale", 1f, "http://fxapp.example/rest/effects/1");

	@BeforeClass
	public static void backend() throws Exception {
		AppTesting.startBackend();
	}

	@Test
	public void croppedPhotoIsProcessedByTheEffectAndPreviewed() throws Exception {
		PhotoActivity photo = AppTesting.startPhoto(GRAYSCALE);
		File picked = new File(photo.getCacheDir(), "red.jpg");
		// A 400x300 red JPEG; with this effect's ratio of 1 the crop is 300x300.
		Intent cropIntent = AppTesting.pickFromGallery(photo, AppTesting.writeJpeg(picked, 400, 300, Color.rgb(200, 40, 40)));
		CropActivity crop = AppTesting.startCrop(cropIntent);
		crop.findViewById(R.id.b_crop).performClick();

		// Hands the crop screen's result back to the photo screen, which then shows the progress
		// dialog while the upload runs.
		shadowOf(photo).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertEquals("Processing...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent preview = AppTesting.nextStarted(photo);

		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("Grayscale", preview.getStringExtra(PreviewActivity.KEY));
		Bitmap processed = CropImage.getInstance().getBitmap();
		assertEquals(300, processed.getWidth());
		int pixel = processed.getPixel(150, 150);
		// 88 is 0.299×200 + 0.587×40 + 0.114×40 = 87.84 rounded, the usual luma weighting; the
		// tolerance of 3 absorbs JPEG error, and channels equal within 2 mean grey.
		assertEquals(88, Color.red(pixel), 3);
		assertEquals(Color.red(pixel), Color.green(pixel), 2);
		assertEquals(Color.red(pixel), Color.blue(pixel), 2);
	}

	@Test
	public void nothingToSendOrARefusedUploadShowsTheAlert() throws Exception {
		PhotoActivity photo = AppTesting.startPhoto(GRAYSCALE);
		Effect unknown = new Effect(9, GRAYSCALE.getThumbImage(), "2026-01-09", "Unknown", 1f,
				"http://fxapp.example/rest/effects/9");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

		// An endpoint whose reply names an image that isn't there, or breaks off before its stated length.
		HttpServer endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		endpoint.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] reply = "https://fxapp.example/rest/temp/missing.jpg".getBytes();
			// The extra byte is the only difference between the two paths.
			exchange.sendResponseHeaders(200, reply.length + (exchange.getRequestURI().getPath().equals("/cut") ? 1 : 0));
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		endpoint.start();
		// Keeps the host name and swaps only the port, so requests arrive here only if that name
		// resolves to loopback, as the main server's address also requires.
		String address = "http://fxapp.example:" + endpoint.getAddress().getPort();
		Effect missing = new Effect(9, GRAYSCALE.getThumbImage(), "2026-01-09", "Missing", 1f, address + "/missing");
		Effect cut = new Effect(9, GRAYSCALE.getThumbImage(), "2026-01-09", "Cut", 1f, address + "/cut");

		// Each pair is the upload bitmap and the effect: no bitmap at all, an id the main server
		// doesn't serve, a reply naming a missing image, and a truncated reply.
		Object[][] cases = { { null, GRAYSCALE }, { bitmap, unknown }, { bitmap, missing }, { bitmap, cut } };
		for (Object[] sent : cases) {
			CropImage.getInstance().setBitmap((Bitmap) sent[0]);
			// Clears earlier dialogs so the wait below sees only this round's alert.
			ShadowAlertDialog.reset();
			new HttpPOSTAsync(photo).execute((Effect) sent[1]);
			// Skips the progress dialog, which is an AlertDialog subclass and may also be the
			// latest one.
			AppTesting.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Sorry. Can't get image", shadowOf(alert).getMessage().toString());
			assertTrue(shadowOf(photo).getNextStartedActivity() == null);
		}
		endpoint.stop(0);
	}
}
