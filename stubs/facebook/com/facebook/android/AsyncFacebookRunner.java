/*
 * Stand-in for the Facebook Android SDK's request runner, which can't be had here: an upload with
 * the signed-in token and a "picture" is written to a file in the temp folder, whose path the
 * answer's "src" gives; any other request is refused.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook _facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		_facebook = facebook;
	}

	/**
	 * graphPath and httpMethod are ignored here, unlike the SDK, which sends the request to that
	 * Graph path with that method.
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				byte[] picture = parameters.getByteArray("picture");
				String token = parameters.getString("access_token");
				if (token == null || !token.equals(_facebook.getAccessToken()) || picture == null) {
					listener.onFacebookError(new FacebookError("No token or no picture"), state);
					return;
				}
				try {
					File file = File.createTempFile("facebook", ".png");
					FileOutputStream out = new FileOutputStream(file);
					out.write(picture);
					out.close();
					listener.onComplete(new JSONObject().put("src", file.getPath()).toString(), state);
				} catch (Exception e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		}.start();
	}
}
