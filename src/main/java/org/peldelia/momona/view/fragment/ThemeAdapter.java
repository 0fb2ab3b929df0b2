/*
 * A grid adapter for the bundled background images. Each cell loads the asset image/bg/<name>,
 * where the name comes from the "image" entry of the item map. A check mark is shown when that
 * path equals the saved bgPath setting. The data list is the one ThemeFragment builds in
 * loadBackgrounds.
 */
package org.peldelia.momona.view.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.peldelia.momona.util.Settings;
import org.sorce.momona.R;

class ThemeAdapter extends BaseAdapter {
	private List data = null;
	private Context context;
	AssetManager assetManager = null;
	final ThemeFragment fragment;
	
	public ThemeAdapter(ThemeFragment fragment, Context context, List data) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the map, and getItemId always returns 0, so callers
	 * must work from the position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused, so each cell
		// starts with the check view in its layout's default state.
		View layout = LayoutInflater.from(this.context).inflate(R.layout.theme_item, null);
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		ImageView check = (ImageView) layout.findViewById(R.id.check);
		assetManager = context.getAssets();
		
		try {
			String filePath = "image/bg/" + ((Map) data.get(position)).get("image").toString();
			InputStream in = assetManager.open(filePath);
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			image.setImageBitmap(bm);
			
			// The default 00.png path matches when no background was ever saved; a custom path
			// outside image/bg never matches, so no cell is checked then.
			if(filePath.equals(Settings.getString("bgPath", "image/bg/00.png")))
				check.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

		return layout;
	}
}
