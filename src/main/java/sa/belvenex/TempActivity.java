/*
 * Shows the temp layout and does nothing else.
 */
package sa.belvenex;

import android.app.Activity;
import android.os.Bundle;

public class TempActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);		
	}
}
