/*
 * Shows the main layout and hands all further work to a background HttpGETAsync started in
 * onCreate.
 */
package sa.belvenex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher: loads the effects list in the background; HttpGETAsync then opens EffectsActivity
 * and finishes this activity, or shows the error.
 */
public class BelvenexActivity extends Activity {

	private final String LOG_TAG = "BelvenexActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "onCreate");

		// Runs on every onCreate, so a recreated activity, for example after rotation, starts a
		// second load.
		new HttpGETAsync(this).execute();
	}
}
