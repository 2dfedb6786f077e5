/*
 * A LinearLayout holding one search-result row for an article. The constructor inflates the row
 * layout into itself and keeps its image and description views as public fields, so an adapter can
 * fill them directly.
 */
package fensatec.android.optimize_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sapbao.android.golf.R;

public class CustomViewGroupSearch2 extends LinearLayout{
	public CustomViewGroupSearch2(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root and attachToRoot true lets the two lookups below resolve.
		layoutInflater.inflate(R.layout.layout_search_content_row, this, true);
		
		image = (ImageView)findViewById(sapbao.android.baocongantphcm.R.id.imageSearchArticle);
		txtDesc = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.txtDesc2);
	}
	public ImageView image;
	public TextView txtDesc;
}
