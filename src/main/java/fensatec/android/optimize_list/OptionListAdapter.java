package fensatec.android.optimize_list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of TienIchActivity's options, one label a row. The resource is the screen's layout;
 * each row is the platform's one-line list item.
 */
public class OptionListAdapter extends ArrayAdapter<String> {

    public OptionListAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }
}
