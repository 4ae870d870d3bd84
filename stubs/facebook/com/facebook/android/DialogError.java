/*
 * Stand-in for the Facebook Android SDK's sign-in dialog error, which can't be had here.
 */
package com.facebook.android;

public class DialogError extends Exception {
}
