/*
 * Lets the user choose a photo from the camera or a gallery app for the effect passed in the
 * "EFFECT" extra, then hands it on for cropping and, once cropping succeeds, starts HttpPOSTAsync
 * with that effect. Control runs from displayDialog through startActivityForResult into
 * onActivityResult, then setImage, which finds the file path, reads its EXIF rotation, decodes it
 * and calls openCropActivity. The camera's output file is named in _imageCaptureUri before the
 * camera starts. That path is saved and restored with instance state so that setImage can still
 * find the file if the activity was recreated while the camera ran.
 */
package sa.belvenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import sa.belvenex.model.Effect;

public class PhotoActivity extends Activity {

	private final String LOG_TAG = "PhotoActivity";
	/**
	 * Set only when the camera option is chosen, and read by setImage when a result carries no
	 * data Uri.
	 */
	private Uri _imageCaptureUri;
	/**
	 * Deserialized from the "EFFECT" extra, forwarded to CropActivity, and passed to HttpPOSTAsync
	 * after a successful crop.
	 */
	private Effect _effect;
	private ImageView _imageView;
	
	// resources
	private ImageButton _selectPhoto;
	
	// Activities
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * Like PICK_FROM_CAMERA and PICK_FROM_FILE, this is a request code that onActivityResult
	 * matches to tell the results apart, so the three values must stay distinct.
	 */
	private static final int CROP_PHOTO = 2;
	private static final int PICK_FROM_FILE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		Log.i(LOG_TAG, "onCreate");
		
		_selectPhoto = (ImageButton)findViewById(R.id.ib_caption);		
		_selectPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				displayDialog();
			}
		});	
		
		_imageView = (ImageView)findViewById(R.id.iv_caption);
		
		ImageButton ibInfo = (ImageButton)findViewById(R.id.ib_info);
		ibInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(PhotoActivity.this, InfoActivity.class);
				startActivity(intent);
			}
		});
		
		Bundle extras = getIntent().getExtras(); 
        if(extras != null) {        	
        	_effect = (Effect) extras.get("EFFECT");    

        	// String.replace swaps every occurrence, so ".../preview.jpg" becomes
        	// ".../preview5.jpg", and a URL without that text loads unchanged.
        	String previewImageURL = _effect.getThumbImage().replace("preview.jpg", "preview5.jpg");        	
        	new ImagePreviewAsync(previewImageURL).execute(_imageView);	
       		
        }
        
        TextView tvPhoto = (TextView)findViewById(R.id.tv_photo);
        tvPhoto.setText(_effect.getName());
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		Log.i(LOG_TAG, "onSaveInstanceState");
		
		if(_imageCaptureUri != null) {
			try {
				// Only the path is stored, without the scheme; setImage reads getEncodedPath again
				// after restore, so the path round-trips through Uri.parse.
				String uri = _imageCaptureUri.getEncodedPath();
				outState.putString("URI", uri);
			} catch(Exception ex) {
				Log.e(LOG_TAG, ex.getMessage());
			}
		}
		 
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Log.i(LOG_TAG, "onRestoreInstanceState");		
		
		// Null when no camera capture was started before the state was saved.
		String uri = savedInstanceState.getString("URI");		
		if(uri != null) {
			try {
				_imageCaptureUri = Uri.parse(uri);
			} catch(Exception ex) {
				Log.e(LOG_TAG, ex.getMessage());
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.i(LOG_TAG, "onActivityResult");
		
		// Cancelled or failed results of every request are dropped, so no crop or upload follows.
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode) {
			case PICK_FROM_CAMERA:
				Log.i(LOG_TAG, "PICK_FROM_CAMERA");
				setImage(data);
				break;			
			case CROP_PHOTO:
				Log.i(LOG_TAG, "CROP_PHOTO");			
				// The crop result's data is not read; only the effect is handed to the upload
				// task.
				new HttpPOSTAsync(this).execute(_effect);
				break;			
			case PICK_FROM_FILE:				
				Log.i(LOG_TAG, "PICK_FROM_FILE");				
				setImage(data);
				break;			
			default:
				break;
		}		
	}
	
	private void displayDialog() {
		Log.i(LOG_TAG, "displayDialog");
		
		Util util = new Util(this);
		// The item order sets the dialog indexes, 0 for the camera and any other for the gallery,
		// which the check below relies on.
		final String [] items = new String[] { util.getSelImgDialogFromCamera(), util.getSelImgDialogFromGallery() };		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.select_dialog_item, items);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( util.getSelImgDialogTitle() );
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if (item == 0) {
					Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);					
					// The millisecond timestamp makes each capture file distinct, e.g.
					// tmp_avatar_<millis>.jpg in the external storage root.
					_imageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageCaptureUri);					
					
					try {
						intent.putExtra("return-data", true);						
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}					
				} else {
					Intent intent = new Intent();					 
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);	                
	                // The chooser lets the user pick which content app answers; its result returns
	                // as PICK_FROM_FILE.
	                startActivityForResult(Intent.createChooser(intent,  "Complete action using"), PICK_FROM_FILE);
				}
			}
		} );
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void setImage(Intent data) {
		Log.i(LOG_TAG, "setImage");
		
		// An intent without a data Uri is taken to mean the camera wrote to the file named by
		// _imageCaptureUri; gallery picks carry a content Uri instead.
		if(data == null || data.getData() == null) {
			Log.i(LOG_TAG, "(data == null)");
			
			String path = _imageCaptureUri.getEncodedPath();
			int rotate = getEXIF(path);
			File f = new File(path);
			// A null bitmap is ignored by openCropActivity, so a file that fails to decode ends
			// the flow silently.
			Bitmap photo = Util.decodeFile(f);
			openCropActivity(photo, rotate);			
		} else {
			Log.i(LOG_TAG, "(data != null)");			
			Uri selectedImageUri = data.getData();						
			String path = getPath(selectedImageUri);
			// A pick with no file path (a document or cloud provider) ends the flow, as a photo
			// that fails to decode does.
			if(path == null) return;
			int rotate = getEXIF(path);
			File f = new File(path);  
			Bitmap photo = Util.decodeFile(f);
			openCropActivity(photo, rotate);
		}
	}
	
	/**
	 * Queries the content Uri for the MediaStore DATA column and returns the first row's value; it
	 * returns null when the query yields no cursor, the column is absent or there are no rows. The
	 * cursor comes from managedQuery, so the activity manages its lifecycle.
	 */
	private String getPath(Uri uri) {
		Log.i(LOG_TAG, "getPath , path:" + uri.toString());
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if(cursor == null) return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if(column_index < 0 || !cursor.moveToFirst()) return null;
		return cursor.getString(column_index);
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90, ROTATE_180 and ROTATE_270
	 * give 90, 180 and 270, and every other value, including normal and mirrored, gives 0. A
	 * missing tag makes parseInt throw, which is caught, so the result is also 0.
	 */
	private int getEXIF(String path) {
		Log.i(LOG_TAG, "getEXIF");
		int rotate = 0;
		try{
			ExifInterface exif = new ExifInterface(path);
			String tag_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			switch (Integer.parseInt(tag_orientation)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		}catch(IOException e){
			Log.e(LOG_TAG, e.getMessage());
		} catch(Exception ex) {
			Log.e(LOG_TAG, ex.getMessage());
		}
		
		return rotate;
	}
			
	/**
	 * The bitmap and rotation travel to CropActivity through the CropImage instance rather than
	 * intent extras, so they must be stored before the activity starts; a null bitmap starts
	 * nothing.
	 */
	private void openCropActivity(Bitmap bitmap, int rotate) {		
		Log.i(LOG_TAG, "openCropActivity");
		if(bitmap != null) {
			CropImage cropImage = CropImage.getInstance();
			cropImage.setBitmap(bitmap);
			cropImage.setRotate(rotate);
			
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("EFFECT", _effect);
			startActivityForResult(intent, CROP_PHOTO);			
		}
	}
}
