/*
 * Launches the entry screen with the local server running and checks both outcomes of its load:
 * the effects screen opened with the parsed list while the launcher finishes, or, with no active
 * network, the connection alert, whose OK button finishes without opening anything.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class BelvenexActivityTest {

	@BeforeClass
	public static void backend() throws Exception {
		AppTesting.startBackend();
	}

	@Test
	public void launchOpensTheEffectsScreenWithTheServedEffectsAndFinishes() throws Exception {
		BelvenexActivity activity = Robolectric.buildActivity(BelvenexActivity.class).setup().get();

		Intent next = AppTesting.nextStarted(activity);

		assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
		// The list travels as a Serializable extra under EffectsActivity.KEY; the unchecked cast
		// assumes it holds Effect objects.
		List<Effect> effects = (List<Effect>) next.getSerializableExtra(EffectsActivity.KEY);
		List<String> names = new ArrayList<String>();
		for (Effect effect : effects) {
			names.add(effect.getName() + " " + effect.getRatio());
		}
		// Checks order as well as content: three names, each paired with its ratio as a float.
		assertEquals("[Grayscale 1.0, Sepia 0.75, Negative 1.5]", names.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineLaunchShowsTheConnectionAlertAndOkFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app show the connection alert instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);

		BelvenexActivity activity = Robolectric.buildActivity(BelvenexActivity.class).setup().get();
		AppTesting.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("Connection failed. Check Your internet connection and try again.",
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work queued by the click, including the finish, runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
