/*
 * Builds four paints once: for the idle selector, a solid green 2 px border and a translucent
 * green fill; while it is held, a solid orange 2 px border and a translucent orange fill. Each
 * getter returns the same instance every time.
 */
package sa.belvenex.crop;

import android.graphics.Paint;

class PaintSelector {

	private Paint _paintNonSelBorder = new Paint();

	private Paint _paintNonSelFill;

	private Paint _paintSelBorder;
	
	private Paint _paintSelFill;
	
	public PaintSelector() {
		
		_paintNonSelBorder.setColor(0xFF00FF00);
		
		_paintNonSelBorder.setStrokeWidth(2.0f);
		
		_paintNonSelFill = new Paint();
		
		_paintNonSelFill.setARGB(50, 0, 255, 0);
		
		_paintSelBorder = new Paint();
		
		_paintSelBorder.setARGB(255, 255, 140, 0);
		
		_paintSelBorder.setStrokeWidth(2.0f);
		
		_paintSelFill = new Paint();
		
		_paintSelFill.setARGB(50, 255, 162, 0);
	}
	
	public Paint getNonSelBorder() {
		
		return _paintNonSelBorder;
	}

	public Paint getNonSelFill() {
		
		return _paintNonSelFill;
	}
	
	public Paint getSelBorder() {
		
		return _paintSelBorder;
	}
	
	public Paint getSelFill() {
		
		return _paintSelFill;
	}
}
