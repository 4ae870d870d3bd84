/*
 * Downloads the image at the given URL off the UI thread, then sets it on the first ImageView
 * passed to execute; the bitmap is held in a field between the two phases.
 */
package sa.belvenex;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

public class ImagePreviewAsync extends AsyncTask<ImageView, Object, ImageView>{

	private final String LOG_TAG = "ImagePreview";
	
	private String _url = "";
	
	private Bitmap _bitmap = null;
	
	public ImagePreviewAsync(String url){
		_url = url;
	}
	
	@Override
	protected ImageView doInBackground(ImageView... params) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "doInBackground");
		
		Util util = new Util(null);
		_bitmap = util.downloadBitmap(_url);
		
		return params[0];
	}
	
	@Override
	protected void onPostExecute(ImageView iv) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "onPostExecute");
		
		iv.setImageBitmap(_bitmap);
	}

}
