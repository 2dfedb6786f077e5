/*
 * Lists article search results, each row showing a page thumbnail, a title and HTML content
 * rendered as styled text. The constructor works out the thumbnail size. Width is a fixed 100dp.
 * Height comes from the aspect ratio of the first cached page image that can be decrypted, read
 * from a per-user, per-publication folder. getView reuses rows through a MyHolder tag, looks up
 * each article's page in the database and passes it to the downloader with the row's ImageView.
 */
package fensatec.android.optimize_list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensatec.android.cache.Cache;
import fensatec.android.cryptography.AESCrypt;
import fensatec.android.database.Database;
import fensatec.android.objects.Articles;
import fensatec.android.objects.Page;
import fensatec.android.utils.SetImageOfflinePage;

import java.io.File;
import java.util.ArrayList;

import sapbao.android.baocongantphcm.R;

public class ListSearchAdapter2 extends ArrayAdapter<Articles>{
	ArrayList<Articles> array;
	Context context;
	int resource;
	private SetImageOfflinePage downloader;
	Database db;
	private ArrayList<Page> arrayPage;
	private int widthImageView;
	private float density;
	private AESCrypt aes;
	private SharedPreferences sp;
	private int heightImageView;
	private File cacheDir;
	
	public ListSearchAdapter2(Activity context, int resource, ArrayList<Articles> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.array = objects;
		db = Database.getInstance(context);
		arrayPage = Cache.getArrayPage();
		// Cache.getArrayPage() must hold at least one page, because the first page's maAnPham
		// names the image folder for the whole list.
		int maAnPham = arrayPage.get(0).getMaAnPham();
		String folder = Integer.toString(maAnPham);
		density = context.getResources().getDisplayMetrics().density;
		// Converts 100dp to pixels, so a density of 2.0 gives 200 px.
		widthImageView = (int) (100 * density);
		try {
			// If this fails, aes stays null, decodeFile returns null for every page, and
			// heightImageView keeps its default of 0.
			aes = new AESCrypt(this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloader = new SetImageOfflinePage(context, widthImageView, folder);
		sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
		// Images live under the external pictures directory, then a userID folder (0 when the key
		// is missing), then the maAnPham folder. Both levels are created when absent.
		this.cacheDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "" +sp.getInt("userID", 0)); 
		if(!this.cacheDir.exists()){
			this.cacheDir.mkdirs();
		}
		this.cacheDir = new File(this.cacheDir, folder);
		if(!this.cacheDir.exists()){
			this.cacheDir.mkdirs();
        }
		// image height follows the aspect ratio of the first decodable page
		for (Page p : arrayPage) {
			Bitmap b = getBitmap(p);
			if(b == null){
				continue;
			}
			int w = b.getWidth();
			int h = b.getHeight();
			float r = (float) h/w;
			// For example, a width of 200 px and a page of 800x1200 give r = 1.5 and a height of
			// 300 px.
			this.heightImageView = (int)(widthImageView * r);
			// Only the dimensions were needed, so the decoded bitmap's memory is freed straight
			// away.
			b.recycle();
			break;
		}
	}
	
	private Bitmap getBitmap(Page p){
		File f = new File(cacheDir , p.getTenHinhFull());
		return decodeFile(f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workView = convertView;
		MyHolder holder;
		// New rows get a holder built from the custom view's fields plus txtMoTa, stored as the
		// tag. Recycled rows reuse the stored holder.
		if(workView == null){
			CustomViewGroupSearch2 view = new CustomViewGroupSearch2(getContext());
			holder = new MyHolder();
			holder.image = view.image;
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(widthImageView, heightImageView));
			holder.txtDesc = view.txtDesc;
			holder.txtMoTa = (TextView) view.findViewById(R.id.txtMoTa);
			workView = view;
			workView.setTag(holder);
		}else{
			holder = (MyHolder) workView.getTag();
		}
		if(array.size() > 0){
			int maTrang = array.get(position).getMaTrang();
			// Looks up the article's page by maTrang for the current user. The thumbnail is
			// requested only when that page exists in the database.
			Page page = db.getPage(maTrang, sp.getInt("userID", 0));
			if(page != null)
				downloader.download(page, holder.image);
			
			Articles art = array.get(position);
				if(art != null){
					holder.txtDesc.setText(""+array.get(position).getTieuDe());
					// The article body is parsed as HTML so its markup shows as styled text, not
					// raw tags.
					Spanned span = Html.fromHtml(array.get(position).getNoiDung());
					CharSequence chars = span.subSequence(0, span.length());
					holder.txtMoTa.setText(chars);
				}
			
		}
		
		return workView;
	}
	
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		if(aes != null){
			b = aes.decryptBitmap(f, widthImageView);
		}
		return b;
	}

	/**
	 * Caches one row's views so recycled rows skip the lookups.
	 */
	class MyHolder{
		ImageView image;
		TextView txtDesc;
		TextView txtMoTa;
	}

}
