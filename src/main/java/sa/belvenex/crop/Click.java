/*
 * Keeps one touch position and time in static state shared by the whole process; setTime records
 * both, reset restarts only the clock, and isLongClick tests a later point against them.
 */
package sa.belvenex.crop;

class Click {

	private static long _lastClickTime = 0;
	
	private static float _eventX = 0;
	
	private static float _eventY = 0;
	
	private Click() {
		
	}
	
	public static void setTime(float eventX, float eventY) {
		
		_eventX = eventX;
		
		_eventY = eventY;
		
		_lastClickTime = System.currentTimeMillis();
	}
	
	public static void reset() {
		
		_lastClickTime = System.currentTimeMillis();
	}
	
	public static boolean isLongClick(float eventX, float eventY) {
		
		boolean result = false;
		
		long curTime = System.currentTimeMillis();
		
		// True only when more than 100 ms have passed and the point has moved less than 5 px on
		// each axis; for example, dx 4 and dy -3 after 150 ms gives true.
		if((curTime - _lastClickTime) > 100) {

			float dx = _eventX - eventX;
			
			float dy = _eventY - eventY;

			if (dx < 5 && dx > -5 && dy < 5 && dy > -5) {

				result = true;
			}
		}
			
		return result;
	}
}
