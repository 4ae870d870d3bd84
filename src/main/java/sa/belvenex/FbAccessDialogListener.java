/*
 * Uploads a bitmap as a photo once the Facebook login dialog returns an access token. onComplete
 * builds a client with that token, encodes the bitmap as PNG, and posts it asynchronously;
 * UploadListener reports the outcome as a toast posted back to the UI thread. The context passed
 * in must be a PreviewActivity, because showDialog casts it to reach runOnUiThread.
 */
package sa.belvenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FbAccessDialogListener implements Facebook.DialogListener {

	private final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private final String LOG_TAG = "FbAccessDialogListener";

	private Context _context = null;

	private Bitmap _bitmap = null;

	public FbAccessDialogListener(Context context, Bitmap bitmap) {
		_context = context;
		_bitmap = bitmap;
	}

	@Override
	public void onComplete(Bundle values) {

		// The token is the only value taken from the dialog result; getBundle copies it into the
		// request parameters again.
		final String access_token = values.getString("access_token");

		Facebook fb = new Facebook(APP_ID);
		fb.setAccessToken(access_token);

		byte[] data = getByteArray(_bitmap);

		Bundle params = getBundle(data, fb);

		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fb);
		// The runner calls UploadListener from its own worker thread, which is why showDialog
		// switches to the UI thread before showing a toast.
		asyncRunner.request(null, params, "POST",
				new UploadListener(), null);
	}

	@Override
	public void onFacebookError(FacebookError e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}

	private byte[] getByteArray(Bitmap bitmap) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getByteArray");
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and the upload keeps every pixel
		// of the bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	private Bundle getBundle(byte[] data, Facebook fb) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getBundle");

		Bundle params = new Bundle();
		params.putString("access_token", fb.getAccessToken());
		params.putString("method", "photos.upload");
		params.putByteArray("picture", data);
		return params;
	}

	private class UploadListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			try {
				Log.d(LOG_TAG, "Response: " + response.toString());
				// Only a reply with a "src" string counts as posted; a missing key or a non-JSON
				// reply throws JSONException and shows "Not posted".
				new JSONObject(response).getString("src");
				showDialog("Successfully posted");
				Log.w(LOG_TAG, "JSON Error in response");

			} catch (FacebookError e) {
				Log.w(LOG_TAG, "Facebook Error: " + e.getMessage());
			} catch (JSONException e) {
				Log.w(LOG_TAG, e.getMessage());
				showDialog("Not posted");
			} catch (Exception e) {
				Log.w(LOG_TAG, e.getMessage());
				showDialog("Not posted");
			}
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			// Errors reported by the runner show the same "Not posted" toast as a bad reply.
			showDialog("Not posted");
		}
	}

	private void showDialog(final String message) {
		((PreviewActivity) _context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

}
