/*
 * Sends the shared CropImage bitmap to an effect's processing endpoint and replaces it with the
 * processed result, under a progress dialog. In the background the bitmap is JPEG-encoded and
 * posted as multipart field "img"; the reply text becomes an image URL through getImageUrl, that
 * image is downloaded, and it becomes the new shared bitmap. onPostExecute opens PreviewActivity
 * with the effect name on success and an error dialog otherwise. _result carries the image URL
 * from the upload to the download, or an error message after a failure.
 */
package sa.belvenex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

import sa.belvenex.model.Effect;

public class HttpPOSTAsync extends AsyncTask<Effect, Boolean, Boolean> {

	private final String LOG_TAG = "HttpPOST";

	private Context _context = null;

	private ProgressDialog _dialog = null;

	private String _result = "";

	private String _effectName = "";

	public HttpPOSTAsync(Context context) {
		_context = context;
		_dialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		_dialog.setMessage("Processing...");
		_dialog.show();
	}

	@Override
	protected Boolean doInBackground(Effect... params) {
		Boolean outcome = false;
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "doInBackground");

		CropImage cropImage = CropImage.getInstance();

		String endpoint = getEndPoint(params);
		_effectName = getEffectName(params);
		
		if (endpoint.length() > 0) {
			boolean result = sendToProcessing(cropImage.getBitmap(),
					getEndPoint(params));
			
			if (result) {
				Util util = new Util(_context);
				Bitmap bitmap = util.downloadBitmap(_result);
				// The shared bitmap is replaced with whatever the download returned, and outcome
				// is true only when that is not null.
				cropImage.setBitmap(bitmap);
				outcome = bitmap != null;
			}
		}

		return outcome;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "onPostExecute");

		// Any exception from dismissing is only logged, so the result below is still handled.
		try {
			_dialog.dismiss();
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
		}

		if (result) {
			Intent intent = new Intent(_context, PreviewActivity.class);
			intent.putExtra("EFFECT_NAME", _effectName);
			_context.startActivity(intent);
		} else {
			showDialog("Sorry. Can't get image");
		}
	}

	private String getEndPoint(Effect... params) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getEndPoint");

		String endpoint = "";

		if (params != null && params[0] != null) {
			endpoint = params[0].getEndpoint();
		}

		return endpoint;
	}
	
	private String getEffectName(Effect... params){
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getEffectName");
		
		String name = "";
		
		if (params != null && params[0] != null) {
			name = params[0].getName();
		}

		return name;
	}

	private boolean sendToProcessing(Bitmap bm, String endpoint) {
		boolean sent = false;

		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "sendToProcessing");

		if (bm != null) {
			try {
				// The part name is the current time in milliseconds plus ".jpg", so a time of 1234
				// ms gives "1234.jpg", matching the JPEG encoding below.
				String imageName = new StringBuilder()
						.append(System.currentTimeMillis()).append(".jpg")
						.toString();

				byte[] data = getCompressedImage(bm);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(endpoint);

				ByteArrayBody bab = new ByteArrayBody(data, imageName);

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.STRICT);
				reqEntity.addPart("img", bab);
				postRequest.setEntity(reqEntity);

				HttpResponse httpResponse = httpClient.execute(postRequest);
				sent = getResponse(httpResponse);
				
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
				_result = e.getMessage();
			}
		}
		return sent;
	}

	private byte[] getCompressedImage(Bitmap bm) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getCompressedImage");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 90 on a 0 to 100 scale keeps the upload lossy but close to the original.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	private boolean getResponse(HttpResponse httpResponse) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getResponse");

		boolean done = false;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));

			StringBuilder responseBuilder = new StringBuilder();
			String line = "";

			// Lines are joined without separators, so a reply split over several lines becomes one
			// string before it is trimmed.
			while ((line = reader.readLine()) != null) {
				responseBuilder = responseBuilder.append(line);
			}

			String response = responseBuilder.toString().trim();
			_result = getImageUrl(response);
			done = true;
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "getResponse:" + e.getMessage());
			_result = e.getMessage();
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, "getResponse:" + e.getMessage());
			_result = e.getMessage();
		} catch (IOException e) {
			Log.e(LOG_TAG, "getResponse:" + e.getMessage());
			_result = e.getMessage();
		}

		return done;
	}

	// Keeps the part of the reply after the base path (plus one character) and puts it on the base URL
	private String getImageUrl(String url) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getImageUrl");

		String baseURL = "http://fxapp.example/rest/temp/";
		// The base URL is 31 characters, so the first 32 characters of the reply are dropped; a
		// reply shorter than 32 throws StringIndexOutOfBoundsException, which getResponse does not
		// catch, so sendToProcessing reports failure.
		String fileName = url.substring(baseURL.length() + 1, url.length());

		return new StringBuilder().append(baseURL).append(fileName).toString();
	}

	private void showDialog(String message) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "showDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Pressing OK only closes the dialog; unlike the GET task, the current
							// screen stays open.
							public void onClick(
									@SuppressWarnings("unused") DialogInterface dialog,
									@SuppressWarnings("unused") int id) {
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
