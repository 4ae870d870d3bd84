/*
 * Shared test helpers. startBackend launches a local server process once per JVM and waits for
 * port 80, and waitUntil drives the main looper until a condition holds. The photo, pick and crop
 * helpers chain so a test walks from the photo screen through the source dialog and a gallery
 * result to the crop screen. MediaProvider answers the media authority, and its static _path ties
 * a written file to the row it returns, so _path is set directly or through call before the app
 * reads the store.
 */
package sa.belvenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.belvenex.crop.CropImageView;
import sa.belvenex.model.Effect;

/**
 * Starts the fxapp stand-in (stubs/fxapp) once for the test run, waits for the app's background
 * work to reach the main thread, and walks the photo and crop screens as a user does.
 */
final class AppTesting {

	/**
	 * Kept so the shutdown hook can end it; stays null when a server was already listening.
	 */
	private static Process _backend = null;

	private AppTesting() {
	}

	static synchronized void startBackend() throws Exception {
		// Skips a second launch in the same JVM and reuses any server already on port 80, whoever
		// started it.
		if (_backend != null || isListening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the single-file Java source with the same JVM; its output goes to a log file under
		// target, so that directory has to exist for start to succeed.
		_backend = new ProcessBuilder(java, "stubs/fxapp/FxappServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/fxapp-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(_backend::destroy));
		// Polls up to 300 times at 100 ms, about 30 seconds; if the port never opens it returns
		// anyway and tests later fail on their own waits.
		for (int i = 0; i < 300 && !isListening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean isListening() {
		// Any successful connect to port 80 on loopback counts as ready; the socket is closed at
		// once.
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			// Each round idles the main looper so posted results, such as an AsyncTask's
			// onPostExecute, run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The next activity that the given one starts, once it has started one. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Peeks while waiting so the intent isn't consumed, then takes it off the queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the photo screen, with the media store that a device has. */
	static PhotoActivity startPhoto(Effect effect) {
		// Registered before the activity is built, so every media query it makes reaches
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent intent = new Intent().putExtra("EFFECT", effect);
		return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
	}

	/** Presses the photo button and picks the dialog's entry: 0 camera, 1 gallery. */
	static Intent choosePhotoSource(PhotoActivity activity, int item) {
		activity.findViewById(R.id.ib_caption).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Returns the chooser or camera intent the item started; a result is later delivered
		// against it.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks the file from the gallery, as the media store answers, and returns what starts next. */
	static Intent pickFromGallery(PhotoActivity activity, File file) {
		MediaProvider._path = file.getPath();
		Intent chooser = choosePhotoSource(activity, 1);
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		// Answers the chooser with RESULT_OK and the media Uri, whose query returns the file set
		// in _path.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the crop screen and waits until it shows the photo in place. */
	static CropActivity startCrop(Intent intent) throws InterruptedException {
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		CropImageView view = (CropImageView) activity.findViewById(R.id.cropImageView);
		waitUntil(() -> !view.getImageMatrix().isIdentity());
		return activity;
	}

	static File writeJpeg(File file, int width, int height, int color) throws IOException {
		// Creates missing parent directories. The solid-colour bitmap is saved as JPEG at quality
		// 95, so decoded pixels are close to the colour, not exact.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/**
	 * The media store as the photo screen uses it: the camera's output file is scanned into it (as
	 * Android does for a file Uri handed to the camera), and a query answers one row whose DATA
	 * column names the file last scanned or picked.
	 */
	public static class MediaProvider extends ContentProvider {

		/**
		 * Static, so it outlives one test; each test sets it, directly or through call, before the
		 * app reads it.
		 */
		static String _path = null;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Stores the path the app passes as arg and answers a fixed media Uri under
			// EXTRA_STREAM; camera tests then write the shot at that path.
			_path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, selection and order are ignored: every query gets one row holding _path,
			// null included.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { _path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
