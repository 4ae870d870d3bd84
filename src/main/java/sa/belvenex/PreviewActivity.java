/*
 * Shows the bitmap held in the CropImage instance, with the name from the EFFECT_NAME extra, and
 * offers a share dialog. The dialog can save the image to the media store, send it through
 * ACTION_SEND for e-mail or MMS, or post it through the Facebook SDK. For that post, authorize's
 * result goes to FbAccessDialogListener together with the bitmap. showMessage implements
 * Displayable and can be called from any thread, since it posts its toast to the UI thread.
 */
package sa.belvenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;

import java.util.List;

public class PreviewActivity extends Activity implements Displayable {
	
	private final String LOG_TAG = "PreviewActivity";
	/**
	 * Extra key under which callers pass the name shown in tv_preview.
	 */
	public static final String KEY = "EFFECT_NAME";
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";	
	/**
	 * Permissions requested from the user when authorize runs.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		Log.i(LOG_TAG, "onCreate");
		
		CropImage cropImage = CropImage.getInstance();
		// If nothing was stored, setImageBitmap(null) leaves the view empty.
		Bitmap bitmap = cropImage.getBitmap();
		
		ImageView iv = (ImageView)findViewById(R.id.iv_preview);
		iv.setImageBitmap(bitmap);

		ImageButton ib = (ImageButton)findViewById(R.id.ib_share);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {	
				Log.i(LOG_TAG, "onClick, share");
				showDialog();
			}
		});
		
		Bundle extras = getIntent().getExtras(); 
        if(extras != null) {
        	String name = extras.getString(KEY);
        	TextView tvPhoto = (TextView)findViewById(R.id.tv_preview);
        	tvPhoto.setText(name);        	
        }
	}
	
	private void showDialog() {
		Log.i(LOG_TAG, "showDialog");
		
		CropImage cropImage = CropImage.getInstance();
		// Read once when the dialog opens, so every option shares the same bitmap.
		final Bitmap bitmap = cropImage.getBitmap();
		
		final String [] items = new String[] { "Save to store", "Send by E-Mail", "Send by MMS", "Post to Facebook" };		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.select_dialog_item, items);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share by...");
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				
				switch (item) {				
				case 0:
					Log.i(LOG_TAG, "Save to store");						
					// insertImage returns the new item's Uri string, or null on failure, so the
					// toast appears only after a successful save.
					if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null) != null)
						Toast.makeText(PreviewActivity.this, "Saved to gallery", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Log.i(LOG_TAG, "Send by EMail");
					// The e-mail and MMS options each insert their own gallery copy to obtain a
					// shareable Uri, and they stop without sending if that insert fails.
					String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					if (path == null) break;
					Uri screenshotUri = Uri.parse(path);
				
					Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);					
					emailIntent.setType("image/png");
					// The check keeps startActivity from throwing when no app handles the intent;
					// in that case nothing happens.
					if(isAvailable(PreviewActivity.this, emailIntent)) {
						startActivity(emailIntent);
					}				
					
					break;
				case 2:
					Log.i(LOG_TAG, "Send by MMS");
					String path1 = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);					
					if (path1 == null) break;
					Uri screenshotUri1 = Uri.parse(path1);
					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra("sms_body", "some text"); 
					sendIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri1);					
					sendIntent.setType("image/png");
					if(isAvailable(PreviewActivity.this, sendIntent)) {
						startActivity(sendIntent);
					}					
					
					break;
				case 3:
					Log.i(LOG_TAG, "Post to Facebook");
					postToFacebookWall(bitmap);
					break;				
				default:
					Log.i(LOG_TAG, "default");
					break;					
				}					
			}
		} );
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, the ones startActivity
	 * can launch, and returns true when at least one matches.
	 */
	public boolean isAvailable(Context ctx, Intent intent) {		
		Log.i(LOG_TAG, "isAvailable");
	    final PackageManager mgr = ctx.getPackageManager();
	    List<ResolveInfo> list =
	            mgr.queryIntentActivities(intent, 
	                            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	private void postToFacebookWall(Bitmap bitmap) {
		Log.i(LOG_TAG, "postToFacebookWall");
		// A new Facebook object is made on each post, so no session is kept between posts.
		Facebook fb = new Facebook(APP_ID);	
		fb.authorize(this, PERMISSIONS, new FbAccessDialogListener(this, bitmap));		
	}
	
	@Override
	public void showMessage(final String message) {		
		// Toasts must be shown on the UI thread; runOnUiThread runs at once when already there and
		// otherwise posts the toast.
		runOnUiThread(new Runnable() {
		    public void run() {
		    	Toast.makeText(PreviewActivity.this, message, Toast.LENGTH_LONG).show();
		    }
		});		
	}	
}
