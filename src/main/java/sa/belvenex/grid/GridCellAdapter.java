/*
 * Fills a grid with one cell per Effect. getView reuses or inflates a cell, starts a thumbnail
 * download into its image, shows the effect's name and tags the cell's button with its position.
 * The adapter itself handles that button's clicks: onClick reads the tag back and passes the
 * matching Effect to the listener if one was set, or shows a toast if not. getCount, getView and
 * onClick all read the same list reference, so it must not shrink while the grid shows positions
 * beyond its new size.
 */
package sa.belvenex.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sa.belvenex.R;
import sa.belvenex.model.Effect;

public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
    private final String LOG_TAG = "GridCellAdapter";
    
	private Context _context;
    private List<Effect> _effects = new ArrayList<Effect>();
    
	private final ImageDownloader _imageDownloader = new ImageDownloader();
	private GridCellClickable _gridCellClickable = null;

	/**
	 * The listener is typed Object and kept only if it implements GridCellClickable; otherwise it
	 * is silently dropped and every click shows the toast instead.
	 */
	public GridCellAdapter(Context context, Object onClickListener, List<Effect> effects) {
        Log.i(LOG_TAG, "constructor");
        
		_context = context;
		_effects = effects;
		
		if (onClickListener instanceof GridCellClickable) {
			_gridCellClickable = (GridCellClickable) onClickListener;
		}
	}
	
    @Override
    public int getCount() {
        return _effects.size();
    }

    @Override
    public Object getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        Log.i(LOG_TAG, "getView");
        
		View row = convertView;
		
		/* create a new view of my layout and inflate it in the row */
		if (row == null) {
			Log.d(LOG_TAG, "Starting XML Row Inflation ... ");
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.grid_cell, parent, false);
			Log.d(LOG_TAG, "Successfully completed XML Row Inflation!");
		}

		ImageView iv = (ImageView) row.findViewById(R.id.iv_grid_cell);

		Effect effect = _effects.get(position);
		// Every "preview.jpg" in the thumbnail URL becomes "preview3.jpg", so ".../preview.jpg"
		// loads ".../preview3.jpg"; URLs without that text are used unchanged.
		String imageUrl = effect.getThumbImage().replace("preview.jpg", "preview3.jpg");
		
		_imageDownloader.download(imageUrl, iv);
		
		Button b = (Button) row.findViewById(R.id.b_grid_cell);
		b.setOnClickListener(GridCellAdapter.this);
		
		TextView nameTextView = (TextView) row.findViewById(R.id.tv_grid_cell);
		nameTextView.setText(effect.getName());
		
		// The tag is reset on every bind, so a recycled cell's button reports its current position
		// rather than the one it had before.
		b.setTag(Integer.valueOf(position));
		
		return row;
	}

	@Override
	public void onClick(View v) {
	    Log.i(LOG_TAG, "onClick");
	    
	    // The tag holds the Integer set in getView for this button.
	    Integer position = (Integer) v.getTag();
	    
	    if (_gridCellClickable != null) {
	        _gridCellClickable.onClick(_effects.get(position));
	    }
	    else {
	        String message = "Can not be open";
	        Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
	    }
	}
}
