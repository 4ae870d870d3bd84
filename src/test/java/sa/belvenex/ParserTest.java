/*
 * Feeds raw JSON text straight to Parser.getEffects, with no server, to check which records
 * survive and that input that is no JSON array gives an empty list rather than an exception.
 */
package sa.belvenex;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.belvenex.model.Effect;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void recordsMissingAFieldOrWithARatioThatIsNoNumberAreSkipped() {
		// The ratio comes as a string: the kept record's "0.5" becomes 0.5f, "wide" fails and
		// drops its record, and the record lacking endpoint is dropped too.
		String json = "[{\"id\":1,\"thumb_image\":\"t\",\"time_add\":\"d\",\"name\":\"Kept\",\"ratio\":\"0.5\",\"endpoint\":\"e\"},"
				+ "{\"id\":2,\"thumb_image\":\"t\",\"time_add\":\"d\",\"name\":\"NoEndpoint\",\"ratio\":\"1\"},"
				+ "{\"id\":3,\"thumb_image\":\"t\",\"time_add\":\"d\",\"name\":\"BadRatio\",\"ratio\":\"wide\",\"endpoint\":\"e\"}]";

		List<Effect> effects = new Parser().getEffects(json);

		assertEquals(1, effects.size());
		assertEquals("Kept", effects.get(0).getName());
		assertEquals(0.5f, effects.get(0).getRatio(), 0);
	}

	@Test
	public void textThatIsNoJsonArrayGivesNoEffects() {
		assertEquals(0, new Parser().getEffects("<html>Service unavailable</html>").size());
	}
}
