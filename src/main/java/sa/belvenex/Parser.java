/*
 * Turns the effects JSON reply, an array of objects, into Effect instances, skipping entries that
 * lack a field or carry a non-numeric ratio.
 */
package sa.belvenex;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.belvenex.model.Effect;

public class Parser {

	private final String LOG_TAG = "Parser";

	public List<Effect> getEffects(String inputText) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "getEffects");
		
		List<Effect> effects = new ArrayList<Effect>();
		try {
			// Malformed JSON gives an empty list; an element that is not an object throws and
			// stops the loop, so only the entries before it are returned.
			JSONArray arObj = new JSONArray(inputText);			
			if (arObj.length() > 0) {
				for (int i = 0; i < arObj.length(); i++) {
					JSONObject obj = arObj.getJSONObject(i);
					Effect effect = getEffect(obj);
					if (effect != null) {
						effects.add(effect);
					}
				}
			} else {
				if (BuildConfig.DEBUG) Log.i(LOG_TAG, "getEffects  arrayObject.length() = 0");
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "getEffects e:" + e.getMessage());
		}
		return effects;
	}

	private Effect getEffect(JSONObject obj) {
		if (BuildConfig.DEBUG) Log.i(LOG_TAG, "getEffect");
		
		Effect effect = null;
		try {
			int id = obj.getInt("id");
			String thumb_image = obj.getString("thumb_image");
			String time_add = obj.getString("time_add");
			String name = obj.getString("name");
			// The ratio arrives as a string and is parsed with Float.parseFloat, so "1.5" works
			// while "abc" throws and drops that entry.
			String ratio = obj.getString("ratio");
			String endpoint = obj.getString("endpoint");
			
			effect = new Effect(id, thumb_image, time_add, name, 
					Float.parseFloat(ratio), endpoint);
			
		} catch (JSONException e) {
			Log.e(LOG_TAG, "getEffect e:" + e.getMessage());
		} catch (Exception e) {
			Log.e(LOG_TAG, "getEffect e:" + e.getMessage());
		}
		
		return effect;
	}

}
