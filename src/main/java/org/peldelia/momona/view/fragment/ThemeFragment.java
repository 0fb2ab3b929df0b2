/*
 * A background picker with two sources. One is a grid of bundled images from assets/image/bg. The
 * other is a custom button that picks a gallery image, crops it to a 1024×1024 PNG and uses that
 * file. The pick returns with request code 1, which starts the crop; the crop returns with code 4,
 * which applies the file. Both sources end in setBackground, which saves bgPath and customBg in
 * Settings and broadcasts changebg. The check marks in the visible grid cells are cleared and set
 * by hand to track the current choice.
 */
package org.peldelia.momona.view.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.peldelia.momona.util.Settings;
import org.peldelia.momona.util.ToastUtil;
import org.sorce.momona.R;

/**
 * 背景管理界面
 * @see android.support.v4.app.Fragment
 */
public class ThemeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView customButton;
	/**
	 * Asset file names in list order; onItemClick indexes this array by grid position, so it must
	 * stay aligned with backgroundList.
	 */
	private String[] backgroundFiles;
	private AssetManager assetManager;
	private GridView gridView;
	private ThemeAdapter adapter;
	private View rootView = null;
	private static ThemeFragment instance = null;
	private List backgroundList;
	public String tag = "ThemeFragment";
	
	/**
	 * 从Assets文件夹下读取资源包
	 */
	private List loadBackgrounds() {
		assetManager = this.getActivity().getAssets();
		this.backgroundList = new ArrayList();
		
		try {
			// AssetManager.list returns bare names, such as 00.png, so users of the array add the
			// image/bg/ prefix themselves.
			this.backgroundFiles = assetManager.list("image/bg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each map holds a single key, "image", which ThemeAdapter reads.
		for(int i = 0; i < this.backgroundFiles.length; ++i) {
			Map map = new HashMap();
			map.put("image", this.backgroundFiles[i]);
			this.backgroundList.add(map);
		}
		
		return this.backgroundList;
	}
	
	/**
	 * @return 返回ThemeFragment实例 -v4
	 */
	public static ThemeFragment getInstance() {
		if (instance == null) {
			synchronized (ThemeFragment.class) {
				if (instance == null)
					instance = new ThemeFragment();
			}
		}

		return instance;
	}
	
	/**
	 * 调用系统裁剪
	 */
	private void cropBackground(Uri uri)
	{
		// The crop asks for a 1:1 aspect and a 1024×1024 output, written as PNG to the fixed file
		// that case 4 later passes to setBackground.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1024);
		intent.putExtra("outputY", 1024);
		intent.putExtra("scale", false);
		intent.putExtra("output", Uri.fromFile(new File("/sdcard/momona/background.png")));
		intent.putExtra("outputFormat", "PNG");
		this.startActivityForResult(intent, 4);
	}
	
	/**
	 * 构建GridView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating, loading the list and wiring the adapter happen only on the first call; later
		// calls return the kept view.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_theme, container,
					false);
			
			this.gridView = (GridView)rootView.findViewById(R.id.bg_list);
			this.customButton = (TextView)rootView.findViewById(R.id.custom_button);
			
			this.loadBackgrounds();
			// The adapter gets this same list, so grid position p shows backgroundFiles[p].
			this.adapter = new ThemeAdapter(this, this.getActivity(), this.backgroundList);
			this.gridView.setAdapter(this.adapter);
			this.gridView.setOnItemClickListener(this);
			this.customButton.setOnClickListener(this);
		}

		return this.rootView;
	}
	
	/**
	 * 回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Gallery pick result: its data URI goes straight into the crop step; a cancelled pick
			// brings null data and nothing happens.
			case 1:
				if (data != null) {
					this.cropBackground(data.getData());
				}
				break;
				
			case 4:
				// Crop result: null data counts as failure and shows a toast; otherwise the
				// visible check marks are hidden and the cropped file becomes the custom
				// background.
				if(data == null) {
					ToastUtil.show(this.getActivity(), R.string.theme_fail, Toast.LENGTH_SHORT);
				} else {
					// 只遍历当前可见的子View，避免越界得到null
					for(int i = 0; i < this.gridView.getChildCount(); ++i) {
						this.gridView.getChildAt(i).findViewById(R.id.check).setVisibility(View.GONE);
					}
					this.setBackground("/sdcard/momona/background.png", true);
				}
				break;
		}
	}
	
	/**
	 * 通知服务更换背景
	 */
	public void setBackground(String path, boolean isCustom) {
		// Saved first, so the adapter's next getView compares against the new path; the same two
		// values then go out in the changebg broadcast.
		Settings.setString("bgPath", path);
	    Settings.setBoolean("customBg", isCustom);
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changebg");
		intent.putExtra("bgPath", path);
		intent.putExtra("customBg", isCustom);
		this.getActivity().sendBroadcast(intent);
	}

	/**
	 * 点击响应事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.custom_button:
				// ACTION_PICK on the external images URI opens the gallery, and its result comes
				// back under request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
				break;
		}
	}

	/**
	 * 点击单个item响应事件
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ImageView check = (ImageView) view.findViewById(R.id.check);

		// Clicking the cell that is already checked does nothing. Otherwise all visible checks are
		// cleared, this one is set, and the asset path is saved and broadcast; for example,
		// position 2 holding 02.png gives image/bg/02.png.
		if (check.getVisibility() != View.VISIBLE) {
			for (int i = 0; i < parent.getChildCount(); ++i) {
				parent.getChildAt(i).findViewById(R.id.check).setVisibility(
						View.GONE);
			}
			check.setVisibility(View.VISIBLE);
			this.setBackground("image/bg/" + this.backgroundFiles[position], false);
		}
	}
}
