/*
 * Shows the effects list received in the "EFFECTS" extra as a grid and opens PhotoActivity for the
 * chosen effect. The grid adapter gets this activity as its click target, so a tapped cell arrives
 * in onClick, which passes the Effect on under "EFFECT", the same key CropActivity reads.
 */
package sa.belvenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import sa.belvenex.grid.GridCellAdapter;
import sa.belvenex.grid.GridCellClickable;
import sa.belvenex.model.Effect;

public class EffectsActivity extends Activity implements GridCellClickable {

	public static final String KEY = "EFFECTS";

	private final String LOG_TAG = "EffectsActivity";

	private GridCellAdapter _gca = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effects);
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "onCreate");

		List<Effect> effects = new ArrayList<Effect>();
		Bundle extras = getIntent().getExtras();
		// Without extras the grid starts empty; with extras the list is cast and used as passed.
		if (extras != null) {
			effects = (List<Effect>) extras.get(KEY);
		}

		ImageButton ibInfo = (ImageButton) findViewById(R.id.ib_info);
		ibInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EffectsActivity.this,
						InfoActivity.class);
				startActivity(intent);
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gv_grid);

		_gca = new GridCellAdapter(this, this, effects);
		_gca.notifyDataSetChanged();

		gridView.setAdapter(_gca);
	}

	@Override
	public void onClick(Object object) {
		if (BuildConfig.DEBUG)
			Log.i(LOG_TAG, "onClick" + object);
		// Objects other than Effect are ignored, so a click on any other cell type does nothing.
		if (object instanceof Effect) {
			Intent intent = new Intent(EffectsActivity.this, PhotoActivity.class);
			intent.putExtra("EFFECT", (Effect) object);
			startActivity(intent);
		}
	}

}
