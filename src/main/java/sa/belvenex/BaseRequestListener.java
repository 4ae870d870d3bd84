package sa.belvenex;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Facebook request listeners; each subclass answers both callbacks.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
