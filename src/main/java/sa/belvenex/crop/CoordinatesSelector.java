/*
 * Holds the crop selector as a top-left corner plus a width and height fixed by the constructor;
 * setX and setY move only the corner, and the far corner is derived from both.
 */
package sa.belvenex.crop;

class CoordinatesSelector {

	private float _downX = 0;
	
	private float _downY = 0;
	
	private float _width = 0;
	
	private float _height = 0;
	
	public CoordinatesSelector() {
		
	}
	
	public CoordinatesSelector(float width, float height) {

		_width = width;
		
		_height = height;
	}
	
	public void setX(float XCoord) {

		_downX = XCoord;
	}
	
	public void setY(float YCoord) {

		_downY = YCoord;
	}
	
	public float getDownX() {
		
		return _downX;
	}
	
	public float getDownY() {
		
		return _downY;
	}
	
	public float getUpX() {
		
		return _downX + _width;
	}

	public float getUpY() {
		
		return _downY + _height;
	}
	
	public float getWidth() {
		
		return _width;
	}
	
	public float getHeight() {
		
		return _height;
	}
	
	/**
	 * The inequalities are strict, so a touch exactly on an edge counts as outside; with corner
	 * (10,10) and size 20, x from 11 to 29 hits, but 10 and 30 miss.
	 */
	public boolean isOnRectangle(float x, float y) {
		
		return (x > _downX && x < (_downX + _width) && y > _downY && y < (_downY + _height));
	}
}
