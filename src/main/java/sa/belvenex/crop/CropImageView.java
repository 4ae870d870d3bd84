/*
 * Shows a bitmap through an image matrix that one finger pans and two fingers pinch-zoom, and
 * draws a crop rectangle over it once setRatio creates one. setImageBitmap fits the image to the
 * usable screen reported by Metric and records that placement in a VirtualDisplay. It then posts a
 * CenterImageTask that later applies the placement and calls setSelectorToCenter. Touch events
 * share matrix, savedMatrix, start, mid and mode across a gesture, and lifting the finger
 * re-centers or edge-clamps the image. getCroppedImage maps the selector back through the current
 * scale and translation into bitmap pixels.
 */
package sa.belvenex.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that can be dragged and zoomed, with a movable crop selector
 * drawn over it.
 */
public class CropImageView extends ImageView implements View.OnTouchListener {

	private final String LOG_TAG = "PaintImageView";

	private Bitmap _bitmap;

	/**
	 * Source of screen size; its height already has a status-bar allowance taken off.
	 */
	private Metric _metric;

	private PaintSelector _paintSelector;

	/**
	 * Null until setRatio runs; while it is null, drawing and hit-testing of the selector are
	 * skipped.
	 */
	private CoordinatesSelector _coordSelector = null;

	/**
	 * Fitted offset and size from the last setImageBitmap, which setImageToCenter reads back.
	 */
	private VirtualDisplay _virtualDisplay;

	private boolean _isSelectorSelected = false;

	private final int NONE = 0;

	private final int DRAG = 1;

	private final int ZOOM = 2;

	/**
	 * DRAG after the first finger goes down, ZOOM after a second finger lands more than 10 px
	 * away, and NONE after any extra finger lifts.
	 */
	private int mode = NONE;

	private Matrix matrix = new Matrix();

	/**
	 * Matrix captured at the start of a gesture; each move rebuilds from it, so offsets don't
	 * compound.
	 */
	private Matrix savedMatrix = new Matrix();

	/**
	 * Finger position at the press; during a selector drag it is advanced on every move, so those
	 * deltas are incremental.
	 */
	private PointF start = new PointF();

	private PointF mid = new PointF();

	/**
	 * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
	 */
	private float oldDist = 1f;

	/**
	 * Shared scratch copy of the matrix values.
	 */
	private float[] m_matrixValues = new float[9];

	private float m_maxZoom = 5;

	/**
	 * Replaced by the fit-to-screen scale on each setImageBitmap, so zooming out stops at the full
	 * view.
	 */
	private float m_minZoom = 1;

	private Context _context;

	/**
	 * Does no background work; its use is that onPostExecute runs later on the main thread, after
	 * the calling code has returned.
	 */
	private class CenterImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			setImageToCenter();

			setSelectorToCenter();
		}
	}

	public CropImageView(Context context) {

		super(context);

		_context = context;

		this.init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {

		super(context, attrs);

		_context = context;

		this.init(context);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		_context = context;

		this.init(context);
	}

	/**
	 * init registers this view as its own listener, so touches reach onTouchEvent through here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (_coordSelector != null) {

			drawRectangle(canvas);

		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {

		super.setImageBitmap(bitmap);

		// A null bitmap is still passed to the superclass, but it leaves the fields and matrix
		// unchanged.
		if (bitmap != null) {

			_bitmap = bitmap;

			float imgRatio = (float) _bitmap.getHeight()
					/ _bitmap.getWidth();

			float screenRatio = _metric.getHeightPixels()
					/ _metric.getWidthPixels();

			// A relatively wider image (smaller height over width) fits by width, otherwise by
			// height. For a usable area of 1080x1700 and a 2000x1000 bitmap, 0.5 < 1.57 gives
			// scale 0.54, so the image is 1080x540 placed at (0, 580).
			float scale = 1;

			if (imgRatio == screenRatio) {

				scale = _metric.getHeightPixels() / _bitmap.getHeight();

			} else {

				if (imgRatio < screenRatio) {

					scale = _metric.getWidthPixels() / _bitmap.getWidth();

				} else {

					scale = _metric.getHeightPixels() / _bitmap.getHeight();
				}
			}

			m_minZoom = scale;

			float curSizeWidth = _bitmap.getWidth() * scale;

			float curSizeHeight = _bitmap.getHeight() * scale;

			float xCoord = (_metric.getWidthPixels() - curSizeWidth) / 2;

			float yCoord = (_metric.getHeightPixels() - curSizeHeight) / 2;

			_virtualDisplay = new VirtualDisplay(xCoord, yCoord, curSizeWidth,
					curSizeHeight);

			// Only the translation and scale entries are overwritten; the other entries keep the
			// matrix's current values.
			float[] values = new float[9];

			matrix.getValues(values);

			// This translation is provisional. The CenterImageTask post moves the image to the
			// VirtualDisplay offset.
			values[Matrix.MTRANS_X] = 1;

			values[Matrix.MTRANS_Y] = 1;

			values[Matrix.MSCALE_X] = scale;

			values[Matrix.MSCALE_Y] = scale;

			matrix.setValues(values);

			// The new matrix reaches the view only when the task's onPostExecute calls
			// setImageMatrix.
			CenterImageTask centerTask = new CenterImageTask();

			centerTask.execute("");
		}
	}

	/**
	 * Drags the selector or the image, and zooms the image with two fingers.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.i(LOG_TAG, "onTouchEvent");

		// Masking removes the pointer-index bits, so a down or up of any extra finger matches the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

			// Snapshot taken so that later moves apply as offsets from the press position.
			savedMatrix.set(matrix);

			start.set(event.getX(), event.getY());

			Log.d(LOG_TAG, "mode=DRAG");

			mode = DRAG;

			// A press strictly inside the selector makes this gesture move the selector instead of
			// the image.
			if (_coordSelector != null
					&& _coordSelector.isOnRectangle(event.getX(), event.getY())) {

				_isSelectorSelected = true;

				invalidate();
			}

			break;
		}
		case MotionEvent.ACTION_UP:

			// Only a selector drag re-clamps the selector to the image bounds; an image pan leaves
			// the selector where it is.
			if (_isSelectorSelected) {
				setSelectorToCenter();
			}
			_isSelectorSelected = false;

			invalidate();

			// Before any bitmap is set there is no image to place.
			if (_bitmap != null) {

				// Both helpers read the matrix again, so edge clamping sees any centering done
				// just before it.
				setSmallImagePosition();

				setBigImagePosition();
			}

			break;

		case MotionEvent.ACTION_POINTER_UP:

			// Lifting any extra finger ends the zoom and any drag, so the remaining finger moves
			// nothing until a new press.
			mode = NONE;

			Log.d(LOG_TAG, "mode=NONE");

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			oldDist = spacing(event);

			Log.d(LOG_TAG, "oldDist=" + oldDist);

			// A spacing of 10 px or less leaves the mode as it was, so no zoom starts.
			if (oldDist > 10f) {

				savedMatrix.set(matrix);

				midPoint(mid, event);

				mode = ZOOM;

				Log.d(LOG_TAG, "mode=ZOOM");
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {

				if (_isSelectorSelected) {

					// The delta since the previous move is added to the selector corner; the
					// selector isn't clamped until the finger lifts.
					float x = event.getX() - start.x;

					float y = event.getY() - start.y;

					start.set(event.getX(), event.getY());

					Log.i(LOG_TAG, "x:" + x + " y:" + y);

					x = x + _coordSelector.getDownX();

					y = y + _coordSelector.getDownY();

					Log.i(LOG_TAG, "x:" + x + " y:" + y);

					_coordSelector.setX(x);

					_coordSelector.setY(y);

					Log.i(LOG_TAG, "coordSelX:" + _coordSelector.getDownX()
							+ " coordSelY:" + _coordSelector.getDownY());

					invalidate();

				} else {
					// Image pan: rebuilt from the snapshot plus the total displacement since the
					// press.
					matrix.set(savedMatrix);

					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);

					setImageMatrix(matrix);
				}

			} else if (mode == ZOOM) {

				float newDist = spacing(event);

				Log.d(LOG_TAG, "newDist=" + newDist);

				if (newDist > 10f) {

					matrix.set(savedMatrix);

					// The new scale (factor times the snapshot scale) is kept within [m_minZoom,
					// m_maxZoom]. At scale 2, fingers going from 100 px to 300 px apart give a
					// factor of 3; 6 > 5, so the factor becomes 2.5 and the final scale is 5.
					float scale = newDist / oldDist;

					float[] values = new float[9];

					matrix.getValues(values);

					float currentScale = values[Matrix.MSCALE_X];

					if (scale * currentScale > m_maxZoom) {

						scale = m_maxZoom / currentScale;

					} else if (scale * currentScale < m_minZoom) {

						scale = m_minZoom / currentScale;
					}

					// Scaling about the fingers' midpoint keeps that point fixed on screen.
					matrix.postScale(scale, scale, mid.x,

					mid.y);

					setImageMatrix(matrix);

					matrix.getValues(m_matrixValues);
				}
			}
			break;
		}

		return true; // indicate event was handled
	}

	/**
	 * Replaces any earlier selector with one centered on the usable screen; its longer side is the
	 * bitmap's shorter side at the current scale. Needs a bitmap to have been set.
	 */
	public void setRatio(float ratio) {

		Log.i(LOG_TAG, "setRatio(ratio:" + ratio);

		matrix.getValues(m_matrixValues);

		float scale = m_matrixValues[Matrix.MSCALE_X];

		_coordSelector = _metric.getSelectorRectangle(ratio, _context,
				_bitmap.getWidth(), _bitmap.getHeight(), scale);

		invalidate();
	}

	/**
	 * Screen x maps to bitmap x as screenX/scale minus transX/scale, and the int casts truncate.
	 * With scale 0.5, transX 40, selector left 140 and width 100, the crop starts at x 200 with
	 * width 200. Any exception, such as a missing selector or a rectangle outside the bitmap, is
	 * logged and gives null.
	 */
	public Bitmap getCroppedImage() {

		Log.i(LOG_TAG, "getCroppedImage");

		Bitmap bitmap = null;

		int x = 0;

		int y = 0;

		int width = 0;

		int height = 0;

		float[] values = new float[9];

		matrix.getValues(values);

		float xCoordMatrix = values[Matrix.MTRANS_X];

		float yCoordMatrix = values[Matrix.MTRANS_Y];

		float scaleMatrix = values[Matrix.MSCALE_X];

		try {

			float tempX = _coordSelector.getDownX() / scaleMatrix;

			float tempY = _coordSelector.getDownY() / scaleMatrix;

			xCoordMatrix = xCoordMatrix / scaleMatrix;

			yCoordMatrix = yCoordMatrix / scaleMatrix;

			x = (int) (tempX - xCoordMatrix);

			y = (int) (tempY - yCoordMatrix);

			float csWidth = _coordSelector.getWidth();

			float csHeight = _coordSelector.getHeight();

			width = (int) (csWidth / scaleMatrix);

			height = (int) (csHeight / scaleMatrix);

			Bitmap.createBitmap(_bitmap, x, y, width, height);

			BitmapDrawable drawable = (BitmapDrawable) getDrawable();

			Bitmap originalBitmap = drawable.getBitmap();

			// The returned crop is cut from the bitmap held by the current drawable.
			bitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height);

		} catch (Exception e) {

			Log.i(LOG_TAG, e.getMessage());

			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Moves the selector back inside the image bounds if it left them.
	 */
	private void setSelectorToCenter() {

		float[] values = new float[9];

		matrix.getValues(values);

		float xCoordMatrix = values[Matrix.MTRANS_X];

		float yCoordMatrix = values[Matrix.MTRANS_Y];

		float scaleMatrix = values[Matrix.MSCALE_X];

		float xCoordSel = _coordSelector.getDownX();

		float yCoordSel = _coordSelector.getDownY();

		// Far edges of the displayed image: the translation plus the bitmap size times the scale.
		float xCoordMatrixUp = xCoordMatrix + _bitmap.getWidth()
				* scaleMatrix;

		float yCoordMatrixUp = yCoordMatrix + _bitmap.getHeight()
				* scaleMatrix;

		float xCoordSelUp = _coordSelector.getUpX();

		float yCoordSelUp = _coordSelector.getUpY();

		boolean isInvalidate = false;

		// All four tests use values read before any change, and the far-edge tests run last, so
		// they win. With the image spanning 0..100, a selector 120 wide at x 10 ends at x -20.
		if (xCoordSel < xCoordMatrix) {

			_coordSelector.setX(xCoordMatrix);

			isInvalidate = true;
		}

		if (yCoordSel < yCoordMatrix) {

			_coordSelector.setY(yCoordMatrix);

			isInvalidate = true;
		}

		if (xCoordSelUp > xCoordMatrixUp) {

			_coordSelector.setX(xCoordMatrixUp - _coordSelector.getWidth());

			isInvalidate = true;
		}

		if (yCoordSelUp > yCoordMatrixUp) {

			_coordSelector.setY(yCoordMatrixUp - _coordSelector.getHeight());

			isInvalidate = true;
		}

		if (isInvalidate) {

			invalidate();
		}
	}

	private void init(Context context) {

		Log.i(LOG_TAG, "init");

		super.setOnTouchListener(this);

		// With the MATRIX scale type, the view draws using whatever matrix is passed to
		// setImageMatrix.
		setScaleType(ImageView.ScaleType.MATRIX);

		_metric = new Metric(context);

		_paintSelector = new PaintSelector();
	}

	/**
	 * Uses the orange paints while the selector is held and the green paints otherwise.
	 */
	private void drawRectangle(Canvas canvas) {

		if (_isSelectorSelected) {

			drawSelRectangle(canvas);

		} else {

			drawNonSelRectangle(canvas);
		}
	}

	/**
	 * Draws four border lines, then a translucent fill over the same area.
	 */
	private void drawNonSelRectangle(Canvas canvas) {

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getDownX(), _coordSelector.getUpY(),
				_paintSelector.getNonSelBorder());

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getDownY(),
				_paintSelector.getNonSelBorder());

		canvas.drawLine(_coordSelector.getUpX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getNonSelBorder());

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getUpY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getNonSelBorder());

		canvas.drawRect(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getNonSelFill());
	}

	private void drawSelRectangle(Canvas canvas) {

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getDownX(), _coordSelector.getUpY(),
				_paintSelector.getSelBorder());

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getDownY(),
				_paintSelector.getSelBorder());

		canvas.drawLine(_coordSelector.getUpX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getSelBorder());

		canvas.drawLine(_coordSelector.getDownX(), _coordSelector.getUpY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getSelBorder());

		canvas.drawRect(_coordSelector.getDownX(), _coordSelector.getDownY(),
				_coordSelector.getUpX(), _coordSelector.getUpY(),
				_paintSelector.getSelFill());
	}

	/**
	 * Distance between the first two pointers; it is called only from the POINTER_DOWN and ZOOM
	 * paths, where at least two pointers are down.
	 */
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);

		float y = event.getY(0) - event.getY(1);

		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {

		float x = event.getX(0) + event.getX(1);

		float y = event.getY(0) + event.getY(1);

		point.set(x / 2, y / 2);
	}

	/**
	 * Centers the image when it is smaller than the screen.
	 */
	private void setSmallImagePosition() {

		Log.i(LOG_TAG, "setSmallImagePosition");

		matrix.getValues(m_matrixValues);

		float mscale_x = m_matrixValues[Matrix.MSCALE_X];

		float mscale_y = m_matrixValues[Matrix.MSCALE_Y];

		int bmX = _bitmap.getWidth();

		int bmY = _bitmap.getHeight();

		int xWidth = (int) _metric.getWidthPixels();

		int yHeight = (int) _metric.getHeightPixels();

		float curX = bmX * mscale_x;

		float curY = bmY * mscale_y;

		// Centers on both axes when either side is shorter than the usable screen. A 1080x540
		// image on 1080x1700 goes to (0, 580); if only the width is short, the taller side gets a
		// negative offset that splits its overflow evenly.
		if (curX < xWidth || curY < yHeight) {

			float xPosition = (xWidth - curX) / 2;

			float yPosition = (yHeight - curY) / 2;

			m_matrixValues[Matrix.MTRANS_X] = xPosition;

			m_matrixValues[Matrix.MTRANS_Y] = yPosition;

			matrix.setValues(m_matrixValues);

			setImageMatrix(matrix);
		}
	}

	/**
	 * Keeps an image larger than the view from leaving empty space at its edges.
	 */
	private void setBigImagePosition() {

		Log.i(LOG_TAG, "setBigImagePosition");

		matrix.getValues(m_matrixValues);

		float mtrans_x = m_matrixValues[Matrix.MTRANS_X];

		float mtrans_y = m_matrixValues[Matrix.MTRANS_Y];

		float mscale_x = m_matrixValues[Matrix.MSCALE_X];

		float mscale_y = m_matrixValues[Matrix.MSCALE_Y];

		// This uses the view size, while setSmallImagePosition uses the usable screen size from
		// Metric.
		int x = getWidth();

		int y = getHeight();

		int bmX = _bitmap.getWidth();

		int bmY = _bitmap.getHeight();

		float curX = bmX * mscale_x;

		float curY = bmY * mscale_y;

		// On each axis the translation is kept between -(scaled size minus view size) and 0. A
		// 2000 px wide image in a 1080 px view allows -920 to 0, so -1000 becomes -920 and 30
		// becomes 0.
		if (curX > x) {

			float cut = curX - x;

			if (mtrans_x < (-1) * cut) {

				float xPosition = cut * (-1);

				m_matrixValues[Matrix.MTRANS_X] = xPosition;

				matrix.setValues(m_matrixValues);

				setImageMatrix(matrix);
			}

			if (mtrans_x > 0) {

				float xPosition = 0;

				m_matrixValues[Matrix.MTRANS_X] = xPosition;

				matrix.setValues(m_matrixValues);

				setImageMatrix(matrix);
			}
		}

		if (curY > y) {

			float cut = curY - y;

			if (mtrans_y < (-1) * cut) {

				float yPosition = cut * (-1);

				m_matrixValues[Matrix.MTRANS_Y] = yPosition;

				matrix.setValues(m_matrixValues);

				setImageMatrix(matrix);
			}

			if (mtrans_y > 0) {

				float yPosition = 0;

				m_matrixValues[Matrix.MTRANS_Y] = yPosition;

				matrix.setValues(m_matrixValues);

				setImageMatrix(matrix);
			}
		}
	}

	/**
	 * Keeps the current scale and moves the image to the VirtualDisplay offset; setImageBitmap
	 * must have created that offset first.
	 */
	private void setImageToCenter() {

		matrix.getValues(m_matrixValues);

		float xPosition = _virtualDisplay.getX();

		float yPosition = _virtualDisplay.getY();

		m_matrixValues[Matrix.MTRANS_X] = xPosition;

		m_matrixValues[Matrix.MTRANS_Y] = yPosition;

		matrix.setValues(m_matrixValues);

		setImageMatrix(matrix);
	}
}
