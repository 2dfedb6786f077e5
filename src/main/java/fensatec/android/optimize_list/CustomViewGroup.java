/*
 * A LinearLayout that inflates a text-row layout into itself when it is built and keeps the
 * page-number and description TextViews in public fields, so callers can fill them without looking
 * them up again.
 */
package fensatec.android.optimize_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import sapbao.android.golf.R;

public class CustomViewGroup extends LinearLayout {
	public CustomViewGroup(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing attachToRoot true makes the inflated views children of this layout, which is
		// what lets the findViewById calls below find them.
		layoutInflater.inflate(R.layout.layout_text_row, this, true);
		
		txtPageNo1 = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.txtPageNo1);
		txtDesc = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.txtDesc);
	}
	
	public TextView txtPageNo1;
	public TextView txtDesc;
}
