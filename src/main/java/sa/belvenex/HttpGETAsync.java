/*
 * Fetches the effects list in the background and either opens EffectsActivity with it or shows an
 * error dialog. doInBackground checks connectivity, downloads the reply body into _response with
 * getContent, and parses it into Effect objects; on a failure _response is overwritten with a
 * message instead. onPostExecute uses only the list size to decide: a non-empty list starts the
 * next screen, an empty one shows _response. The context must be a BelvenexActivity, since both
 * outcomes cast it in order to finish it.
 */
package sa.belvenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import sa.belvenex.model.Effect;

public class HttpGETAsync extends AsyncTask<Object, Object, Object> {

	private final String LOG_TAG = "HttpGET";

	private Context _context = null;

	/**
	 * Holds either the raw reply body or, after a failure, the text shown to the user; both uses
	 * share this one field.
	 */
	private String _response = "";

	public HttpGETAsync(Context context) {
		_context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "doInBackground");

		final String url = "http://fxapp.example/rest/effectsandroid";
		List<Effect> effects = new ArrayList<Effect>();

		if (InternetConnection.isOnline(_context)) {
			if (getContent(url)) {
				Parser parser = new Parser();
				// A reply that parses to an empty list also ends in the dialog, and then the
				// dialog shows the raw reply body, since _response still holds it.
				effects = parser.getEffects(_response);
			} else {
				_response = "Data error";
			}
		} else {
			_response = "Connection failed. Check Your internet connection and try again.";
		}

		return effects;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "onPostExecute");
		List<Effect> effects = (List<Effect>) result;
		if (effects.size() > 0) {
			Intent intent = new Intent(_context, EffectsActivity.class);
			intent.putExtra(EffectsActivity.KEY, (ArrayList<Effect>)effects);
			_context.startActivity(intent);
			((BelvenexActivity)_context).finish();
		} else {
			showDialog(_response);
		}
	}

	private boolean getContent(String url) {
		boolean success = false;

		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "getContent");

		URI uri;
		HttpResponse httpResponse;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();

		try {
			uri = new URI(url);
			httpGet.setURI(uri);
			try {
				httpResponse = httpClient.execute(httpGet);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 with a body counts as success; any other status, such as 404,
				// sets the generic message and returns false.
				switch (responseCode) {
				case HttpStatus.SC_OK:
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						_response = EntityUtils.toString(entity);
                        success = true;
					} else {
						_response = "Sorry. Application can't get data from server and will be closed";
					}
					break;
				default:
					_response = "Sorry. Application can't get data from server and will be closed";
				}

			} catch (ClientProtocolException e) {
				// Network and URI failures put the exception message into _response so the dialog
				// shows it.
				_response = e.getMessage();
			} catch (IOException e) {
				_response = e.getMessage();
			}
		} catch (URISyntaxException e) {
			_response = e.getMessage();
		}
		return success;
	}

	private void showDialog(String message) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "showDialog");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Pressing OK also finishes the launching activity, so every error
							// path ends that screen.
							public void onClick(
									@SuppressWarnings("unused") DialogInterface dialog,
									@SuppressWarnings("unused") int id) {
								((BelvenexActivity)_context).finish();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
