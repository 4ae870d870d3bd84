/*
 * Process-wide holder for the bitmap being edited and a pending rotation in degrees, shared by the
 * crop, upload and processing steps; only the bitmap accessors are synchronized.
 */
package sa.belvenex;

import android.graphics.Bitmap;

public final class CropImage {
	
	private static final CropImage INSTANCE = new CropImage();
	private Bitmap _bitmap = null;
	private int _rotate = 0;
	
	private CropImage(){};
	
	public static CropImage getInstance() {
        return INSTANCE;
    }
	
	public synchronized void setBitmap(Bitmap bitmap){
		_bitmap = bitmap;
	}
	
	public synchronized Bitmap getBitmap(){
		return _bitmap;
	}
		
	public void setRotate(int rotate){
		_rotate = rotate;
	}
	
	public int getRotate(){
		return _rotate;
	}
	
}
