/*
 * Starts the preview screen with a processed bitmap in the CropImage singleton and an effect title
 * in the intent, then drives its share dialog: saving to the gallery, e-mail and MMS sends that
 * need a resolving app, a post that ends in a toast, a toast raised from a background thread, and
 * a media store that returns no Uri.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	/**
	 * A fresh 60x40 bitmap for each test instance, checked by identity, so the screen must show
	 * this very object.
	 */
	private final Bitmap _processed = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);

	private PreviewActivity start() {
		CropImage.getInstance().setBitmap(_processed);
		Intent intent = new Intent().putExtra(PreviewActivity.KEY, "Sepia");
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	/** Presses share and picks the entry: 0 save, 1 e-mail, 2 MMS, 3 Facebook. */
	private static void share(PreviewActivity activity, int item) {
		activity.findViewById(R.id.ib_share).performClick();
		assertEquals("Share by...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void previewShowsTheImageAndTitleAndSavesToTheGallery() throws Exception {
		PreviewActivity activity = start();
		assertEquals("Sepia", ((TextView) activity.findViewById(R.id.tv_preview)).getText());
		assertSame(_processed, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable()).getBitmap());

		share(activity, 0);

		// Saving inserts exactly one row through the content resolver.
		assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
		assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eMailAndMmsStartOnlyWhenAnAppTakesThem() {
		PreviewActivity activity = start();
		share(activity, 1);
		// With nothing registered for ACTION_SEND, the e-mail item starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Registers a handler for image/png sends, which both e-mail and MMS match.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/png"), new ResolveInfo());
		share(activity, 1);
		Intent email = shadowOf(activity).getNextStartedActivity();
		share(activity, 2);
		Intent mms = shadowOf(activity).getNextStartedActivity();

		for (Intent sent : new Intent[] { email, mms }) {
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			// The image is attached as a content Uri.
			assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		}
		assertEquals("some text", mms.getStringExtra("sms_body"));
	}

	@Test
	public void facebookPostEndsInSuccessfullyPosted() throws Exception {
		PreviewActivity activity = start();

		share(activity, 3);

		// The post completes in the background; the test only waits for its success toast.
		AppTesting.waitUntil(() -> "Successfully posted".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showMessageShowsAToastFromAnyThread() throws Exception {
		PreviewActivity activity = start();

		// Calls showMessage off the main thread; joining before the wait means the toast can only
		// come from work posted to the main looper.
		Thread background = new Thread(() -> activity.showMessage("Hello"));
		background.start();
		background.join();

		AppTesting.waitUntil(() -> "Hello".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aStoreThatTakesNoImageSavesAndSendsNothing() {
		// Installs MediaProvider, so every insert returns null.
		Robolectric.setupContentProvider(AppTesting.MediaProvider.class, "media");
		PreviewActivity activity = start();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/png"), new ResolveInfo());

		// Save, e-mail and MMS in turn; none may show a toast or start an activity when no Uri
		// comes back.
		for (int item = 0; item < 3; item++) {
			share(activity, item);
		}

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
