/*
 * Lists the articles of one publication: the name comes from the "tenAnPham" extra, the articles
 * from Cache.getListArticles(), and ListTextAdapter draws the rows. Tapping a row opens
 * NewViewTextForSwipeActivity with that article's content and the publication name. The bottom bar
 * is hidden when "typeScreen" is 1 or 2.
 */
package fensatec.android.show;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensatec.android.cache.Cache;
import fensatec.android.database.Database;
import fensatec.android.objects.Articles;
import fensatec.android.optimize_list.ListTextAdapter;

import java.util.ArrayList;

import sapbao.android.golf.R;

public class ListTextActivity extends Activity{
	ListTextAdapter adapter;
	TextView txtTitleHeader; 
	ImageView imageBack;
	private LinearLayout bottom;
	private SharedPreferences sp;
	Database db;
	ArrayList<Articles> arrayArticles = new ArrayList<Articles>();
	String tenAnPham="";//ten an pham
	ListView lvText;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text_view);
        
        imageBack = (ImageView)findViewById(sapbao.android.baocongantphcm.R.id.imageBack);
        bottom =  (LinearLayout)findViewById(R.id.bottom);
		sp = getSharedPreferences("MyFileRef", MODE_PRIVATE);
		int screenRef2 = sp.getInt("typeScreen", 0);
		if(screenRef2 == 2 ||screenRef2 == 1){
			// Values 0 and any other value leave the bottom bar as the layout defines it.
			bottom.setVisibility(View.GONE);
		}
        
        imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        db = Database.getInstance(ListTextActivity.this);
        Bundle b = getIntent().getExtras();
        // With no extras the list stays empty and the title stays "", because the cache is only
        // read when extras exist.
        if(b != null){
    		tenAnPham = b.getString("tenAnPham");
        	arrayArticles = Cache.getListArticles();
        }
        
        lvText = (ListView)findViewById(R.id.lvText);
        txtTitleHeader = (TextView)findViewById(sapbao.android.baocongantphcm.R.id.txtTitleHeader);
        txtTitleHeader.setText(tenAnPham);
        adapter = new ListTextAdapter(ListTextActivity.this,R.layout.layout_text_row,arrayArticles);
        lvText.setAdapter(adapter);
        lvText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Guards against an empty list; position comes from the adapter backed by this
				// same list, so it indexes arrayArticles directly.
				if(arrayArticles.size() >0 ){
					Intent intent = new Intent(ListTextActivity.this,NewViewTextForSwipeActivity.class);
					// Passed as the "noidung" extra, which the viewer loads into its WebView as
					// HTML.
					intent.putExtra("noidung", arrayArticles.get(position).getNoiDung());
					intent.putExtra("tenAnPham", tenAnPham);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc() only asks the runtime to collect; it does not force it.
		System.gc();
	}
	
}
