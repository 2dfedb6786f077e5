/*
 * A LinearLayout that inflates a search-row layout into itself in its constructor. It looks up the
 * row's image and title views once and exposes them as public fields, so an adapter can fill each
 * row directly without calling findViewById again.
 */
package fensatec.android.optimize_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sapbao.android.golf.R;

public class CustomViewGroupSearch extends LinearLayout {
	public CustomViewGroupSearch(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated views are attached to this layout, so findViewById on this group can see
		// them.
		layoutInflater.inflate(R.layout.layout_search_row, this, true);
		img = (ImageView)findViewById(sapbao.android.baocongantphcm.R.id.imageSearchRow);
		txtTenAnPham = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.textTenAnPham);
	}
	
	public TextView txtSoTrang;
	public TextView txtNgayPhatHanh;
	public TextView txtTenAnPham;
	public ImageView img;
}
