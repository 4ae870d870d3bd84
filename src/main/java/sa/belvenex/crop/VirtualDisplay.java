/*
 * Rectangle fixed after construction, given as a top-left corner plus a size, with the far corner
 * found by addition; CropImageView stores the fitted image placement in it and reads the corner
 * back when recentering.
 */
package sa.belvenex.crop;

class VirtualDisplay {

	private float _xCoord = 0;
	
	private float _yCoord = 0;
	
	private float _width = 0;
	
	private float _height = 0;
	
	public VirtualDisplay(float XCoord, float YCoord, float width, float height) {

		_xCoord = XCoord;
		
		_yCoord = YCoord;
		
		_width = width;
		
		_height = height;
	}
	
	public float getX() {
		
		return _xCoord;
	}
	
	public float getY() {
		
		return _yCoord;
	}
	
	public float getUpX() {
		
		return _xCoord + _width;
	}

	public float getUpY() {
		
		return _yCoord + _height;
	}
	
	public float getWidth() {
		
		return _width;
	}
	
	public float getHeight() {
		
		return _height;
	}
}
