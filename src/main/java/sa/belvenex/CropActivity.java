/*
 * Prepares the shared CropImage bitmap for cropping and lets the user rotate or crop it. On
 * creation it applies any pending rotation from CropImage, reads the aspect ratio from the
 * optional "EFFECT" extra, and shows the bitmap in the crop view. Rotate and crop both write their
 * result back into the CropImage singleton, so the caller reads the outcome from there rather than
 * from the returned intent.
 */
package sa.belvenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import sa.belvenex.crop.CropImageView;
import sa.belvenex.model.Effect;

public class CropActivity extends Activity {
	
	public static final String IMAGE_TO_CROP = "IMAGE_TO_CROP";
	
	private final String LOG_TAG = "CropActivity";

	private CropImageView _cropImageView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop);
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "onCreate");
		
		CropImage cropImage = CropImage.getInstance();
		Bitmap bm = cropImage.getBitmap();
		
		// The rotated bitmap replaces the stored one, so later readers, including the rotate
		// button, start from the upright image.
		if (cropImage.getRotate() != 0) {
			bm = rotateBitmap(bm, cropImage.getRotate());
			cropImage.setBitmap(bm);
		} 
		
		// A ratio of 1 is used when the intent has no extras or no Effect under "EFFECT".
		float ratio = 1;
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			Effect effect = (Effect)extras.get("EFFECT");
			if (effect != null){
				ratio = effect.getRatio();
			}		
		}
		
		_cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		_cropImageView.setImageBitmap(bm);	
		_cropImageView.setRatio(ratio);
		
		ImageButton crop = (ImageButton) findViewById(R.id.b_crop);
		crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Bitmap bitmap = _cropImageView.getCroppedImage();

				// The cropped bitmap goes back into the singleton; the result intent only carries
				// a "store" marker naming this screen.
				cropImage.setBitmap(bitmap);
				
				Bundle bundle = new Bundle();
				bundle.putString("store", "CropActivity");							
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
		
		ImageButton rotate = (ImageButton) findViewById(R.id.b_rotate);		
		final float ratioCopy = ratio;
		rotate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Bitmap bitmap = cropImage.getBitmap();
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				
				Matrix matrix = new Matrix();
				// Turns the stored bitmap a quarter turn counterclockwise; with filtering on, a
				// 400x300 bitmap comes out as 300x400.
				matrix.preRotate(-90);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				
				cropImage.setBitmap(rotatedBitmap);				
				
				_cropImageView.setImageBitmap(rotatedBitmap);
				// The ratio is applied again after each new bitmap, in the same order as in
				// onCreate.
				_cropImageView.setRatio(ratioCopy);
			}
		});
	}
	
	private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "rotateBitmap");
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.preRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

}
