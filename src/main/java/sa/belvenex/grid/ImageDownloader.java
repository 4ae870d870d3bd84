/*
 * Fetches a thumbnail with Util.downloadBitmap on an AsyncTask and sets it on the ImageView only
 * while the view's tag still equals that url.
 */
package sa.belvenex.grid;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import sa.belvenex.Util;

/**
 * Loads a cell's thumbnail in the background. Rows are recycled, so the view is tagged with the
 * url it waits for, and a bitmap that comes back for an older url is dropped.
 */
public class ImageDownloader {

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		// Clears the recycled cell's old picture at once; a failed fetch leaves it empty, since a
		// null bitmap is then set.
		imageView.setImageDrawable(null);

		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				return new Util(null).downloadBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
