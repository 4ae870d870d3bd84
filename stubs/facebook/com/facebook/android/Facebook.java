/*
 * Stand-in for the Facebook Android SDK's client, which can't be had here: sign-in is a plain
 * stand-in that grants at once, with a token it makes.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String _appId;

	private String _accessToken = null;

	public Facebook(String appId) {
		_appId = appId;
	}

	public void setAccessToken(String accessToken) {
		_accessToken = accessToken;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	/**
	 * The activity and the permissions are ignored here, unlike the SDK, which shows its sign-in
	 * dialog for them.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		_accessToken = _appId + ":" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", _accessToken);
		listener.onComplete(values);
	}
}
