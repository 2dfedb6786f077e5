/*
 * Shows category names in list rows, reusing recycled row views and sizing the text from a stored
 * "typeScreen" preference. The constructor caches the layout inflater and the "MyFileRef"
 * preferences. getView inflates the row layout only when no recycled view is passed in, then sets
 * the text size and the name for that position.
 */
package fensatec.android.optimize_list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fensatec.android.cache.Cache;
import fensatec.android.objects.Category;

import java.util.ArrayList;

import sapbao.android.golf.R;

public class CategoryListAdapter extends ArrayAdapter<Category>{
	ArrayList<Category> array;
	Context context;
	int resource;
	LayoutInflater li;
	
	public CategoryListAdapter(Context context, int resource, ArrayList<Category> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.array = objects;
		li = (LayoutInflater)getContext().getSystemService(Context.
				LAYOUT_INFLATER_SERVICE);
		// sp is declared at the bottom of the class but is assigned here, before getView can read
		// it.
		sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		if(workView == null){
			workView = li.inflate(resource, null, false);
		}
		TextView txtCategoryName = (TextView) workView.findViewById(R.id.txtCategoryName);
		// A missing key reads as 0. Value 0 gives 16sp, value 1 gives 16sp when Cache.isChina is
		// set and 12sp otherwise, and any other value gives 25sp.
		if(sp.getInt("typeScreen", 0) == 0){
			txtCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}else if(sp.getInt("typeScreen", 0) == 1){
            if(Cache.isChina){
                txtCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }else{
                txtCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
		}else{
			txtCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		}
		// Joining with "" turns a null name into the text "null" rather than passing null to
		// setText.
		txtCategoryName.setText(""+array.get(position).getCategoryName());
		return workView;
	}
	
	private SharedPreferences sp;
}
