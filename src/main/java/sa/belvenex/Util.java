/*
 * Small helpers: a blocking HTTP image fetch, file decoding, the bundled font, and localized
 * strings for the image-source dialog, which are read through the context given to the
 * constructor. downloadBitmap does network I/O on the caller's thread, so callers run it off the
 * main thread, as ImageDownloader does.
 */
package sa.belvenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Util {

	private final String LOG_TAG = "Util";

	/**
	 * Null when built as new Util(null), as ImageDownloader does; only downloadBitmap and the
	 * static methods are usable then.
	 */
	private Context _context = null;

	/**
	 * The context is needed only for the dialog strings; downloadBitmap works without one.
	 */
	public Util(Context context) {
		_context = context;
	}

	/**
	 * Null when the image can't be fetched or decoded.
	 */
	public Bitmap downloadBitmap(String url) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "downloadBitmap " + url);

		try {
			// A new client per call. Any status other than 200 falls through to the null return,
			// and network or read exceptions are logged and also give null.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "downloadBitmap: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Null when the file is missing or is no image.
	 */
	public static Bitmap decodeFile(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Loads the font from assets on every call; nothing here caches it.
	 */
	public static Typeface getTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
	}

	public String getSelImgDialogTitle() {
		return _context.getString(R.string.title);
	}

	public String getSelImgDialogFromCamera() {
		return _context.getString(R.string.fromCamera);
	}

	public String getSelImgDialogFromGallery() {
		return _context.getString(R.string.fromGallery);
	}
}
