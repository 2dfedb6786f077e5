/*
 * Fills each row of an article list with the article's page number and title. The article does not
 * carry its page number. Instead, each row scans the pages held in Cache for the one whose maTrang
 * equals the article's, so that cache has to be filled before the list is drawn.
 */
package fensatec.android.optimize_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fensatec.android.cache.Cache;
import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;

import java.util.ArrayList;

/**
 * The rows of ListTextActivity: each article's page number and title.
 */
public class ListTextAdapter extends ArrayAdapter<Articles> {

    public ListTextAdapter(Context context, int resource, ArrayList<Articles> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewGroup row = convertView instanceof CustomViewGroup ? (CustomViewGroup) convertView : new CustomViewGroup(getContext());
        Articles art = getItem(position);
        int soTrang = 0;
        // The last matching page wins; when nothing matches, soTrang stays 0 and the row shows
        // "Trang 0".
        for (Page p : Cache.getArrayPage()) {
            if (p.getMaTrang() == art.getMaTrang()) {
                soTrang = p.getSoTrang();
            }
        }
        row.txtPageNo1.setText("Trang " + soTrang);
        row.txtDesc.setText(art.getTieuDe());
        return row;
    }
}
