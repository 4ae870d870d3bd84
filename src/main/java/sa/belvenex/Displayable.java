/*
 * Callback for objects that can show a text message to the user.
 */
package sa.belvenex;

public interface Displayable {
	public void showMessage(String message);
}
