/*
 * Reads the display metrics once, at construction, and gives screen width, density and a usable
 * height that subtracts three times a 25 dp status-bar estimate. getSelectorRectangle uses the
 * same figures to build a selector of a given aspect ratio, centered in that usable area.
 */
package sa.belvenex.crop;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

class Metric {

	private final String LOG_TAG = "Metric";
	
	private DisplayMetrics _displayMetrics;
	
	private double _statusBarHeight = 0;
	
	@SuppressWarnings("deprecation")
	public Metric(Context context) {

		Log.i(LOG_TAG, "Constructor");

		_displayMetrics = context.getResources().getDisplayMetrics();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(_displayMetrics);
		
		// 25 dp converted to pixels and rounded up; density 2 gives 50, so getHeightPixels takes
		// 150 px off.
		_statusBarHeight = Math.ceil(25 * _displayMetrics.density);
	}

	public DisplayMetrics getDisplayMetrics() {

		Log.i(LOG_TAG, "getDisplayMetrics");

		return _displayMetrics;
	}

	public float getDensity() {

		Log.i(LOG_TAG, "getDensity");

		return _displayMetrics.density;
	}

	public float getWidthPixels() {

		Log.i(LOG_TAG, "getWidthPixels");

		return _displayMetrics.widthPixels;
	}

	public float getHeightPixels() {

		Log.i(LOG_TAG, "getHeightPixels");

		return (float) (_displayMetrics.heightPixels - (_statusBarHeight * 3));
	}

	public CoordinatesSelector getSelectorRectangle(float ratio, Context context, float bmWidth, float bmHeight, float scale) {

		Log.i(LOG_TAG, "getSelectorRectangle(ratio:" + ratio + ")");

		// The base length is the bitmap's shorter side at the given scale; a 2000x1000 bitmap at
		// 0.54 gives 540.
		float length = Math.min(bmHeight, bmWidth);
		
		length *= scale;

		// The ratio is width over height, and the longer side equals length. With length 540, a
		// ratio of 0.5 gives 270x540, a ratio of 2 gives 540x270, and a ratio of 1 gives a 540
		// square.
		float width = getRectangleWidth(length, ratio);

		float height = getRectangleHeight(length, ratio);

		float xCoord = (_displayMetrics.widthPixels - width) / 2;
		
		int screenHeight = _displayMetrics.heightPixels - (int)(_statusBarHeight * 3);

		float yCoord = (screenHeight - height) / 2;

		CoordinatesSelector coordinatesSelector = new CoordinatesSelector(width, height);

		coordinatesSelector.setX(xCoord);

		coordinatesSelector.setY(yCoord);

		return coordinatesSelector;
	}

	private float getRectangleWidth(float length, float ratio) {

		Log.i(LOG_TAG, "getSelectorRectangle(length:" + length + ", ratio:"	+ ratio + ")");

		float width = length;

		if (ratio != 1) {

			if (ratio < 1) {

				width = length * ratio;
			}
		}

		return width;
	}

	private float getRectangleHeight(float length, float ratio) {

		Log.i(LOG_TAG, "getSelectorRectangle(length:" + length + ", ratio:"	+ ratio + ")");

		float height = length;

		if (ratio != 1) {

			if (ratio < 1) {

				height = length;

			} else {

				height = length / ratio;
			}

		}

		return height;
	}
}
