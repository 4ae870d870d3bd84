/*
 * Stand-in for the Facebook Android SDK's error, which can't be had here.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
