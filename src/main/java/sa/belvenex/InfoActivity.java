/*
 * Shows the about screen: three text lines in the app typeface and two image buttons that open
 * resource-defined web addresses in an external viewer.
 */
package sa.belvenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class InfoActivity extends Activity {
	
	private final String LOG_TAG = "InfoActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "onCreate");		
		
		// The support address comes from the string resources, while the two labels are fixed
		// text.
		this.setPoweredBy("Powered by:");
		this.setSupportFirstLine("fxapp support:");
		this.setSupportSecondLine(getResources().getString(R.string.email));
		
		ImageButton ibLogo = (ImageButton)findViewById(R.id.ib_logo);
		ibLogo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				openInBrowser(getResources().getString(R.string.website));
			}			
		});
		
		ImageButton ibFacebook = (ImageButton)findViewById(R.id.ib_facebook);
		ibFacebook.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				openInBrowser(getResources().getString(R.string.facebookPage));
			}			
		});
	}
	
	/**
	 * Each setter looks up its TextView, applies the shared typeface from Util and sets the text;
	 * the three differ only in the view id.
	 */
	private void setPoweredBy(String text) {
		TextView tvPowered = (TextView) findViewById(R.id.tv_powered_by);
		Typeface tf = Util.getTypeface(this);
		tvPowered.setTypeface(tf);
		tvPowered.setText(text);
	}
	
	private void setSupportFirstLine(String text) {
		TextView tvSupport1 = (TextView) findViewById(R.id.tv_supprot_text1);
		Typeface tf = Util.getTypeface(this);
		tvSupport1.setTypeface(tf);
		tvSupport1.setText(text);
	}
	
	private void setSupportSecondLine(String text) {
		TextView tvSupport2 = (TextView) findViewById(R.id.tv_supprot_text2);
		Typeface tf = Util.getTypeface(this);
		tvSupport2.setTypeface(tf);
		tvSupport2.setText(text);
	}
	
	private void openInBrowser(String url){
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "openInBrowser");
		
		// ACTION_VIEW lets the system pick an app for the URI; if none can handle it,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
	
}
