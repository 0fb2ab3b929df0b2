/*
 * A fragment that controls the live wallpaper. It checks whether LiveWallpaperService is the
 * current wallpaper. If it is not, the change button opens the system wallpaper screen. If it is,
 * the buttons send broadcasts that switch the model language, reset its position or toggle touch.
 * Language and touch state are read from Settings once, when the view is first built. updateUi
 * redraws from those fields and re-queries the wallpaper on creation, on resume and after the
 * wallpaper screen returns. The view tree is built once and reused, and getInstance hands out a
 * single shared fragment.
 */
package org.peldelia.momona.view.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.peldelia.momona.util.Settings;
import org.peldelia.momona.view.service.LiveWallpaperService;
import org.sorce.momona.R;

/**
 * 控制面板界面：用于管理动态壁纸
 * @see android.support.v4.app.Fragment
 */
public class DashboardFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Listener listener;
	private TextView changeLabel, resetPosButton;
	private Button changeButton;
	private View buttonList;
	private SwitchButton touchSwitch;
	/**
	 * 0 selects the Chinese label and model, and any other value selects the Japanese; onClick
	 * toggles between 0 and 1.
	 */
	private int language = 0;
	/**
	 * forwardCheckChange is true when switch changes should be forwarded to the service.
	 */
	private boolean canTouch = true, ready = false, forwardCheckChange = true, wallpaperSet = false;
	/**
	 * Kept after the first inflate, so later onCreateView calls return the same views with their
	 * listeners and state.
	 */
	private View rootView = null;
	private static DashboardFragment instance = null;

	/**
	 * 读取Settings中的偏好设置
	 * @see org.peldelia.momona.util.Settings
	 */
	private void loadPreferences() {
		// Defaults apply when the keys are absent: language 0 and touch enabled.
		language = Settings.getInt("lang", 0);
		canTouch = Settings.getBoolean("canTouch", true);
	}

	/**
	 * 更新UI界面
	 */
	private void updateUi() {
		// Muting forwarding while the switch is set in code keeps onCheckedChanged from sending a
		// changetouch broadcast for a value that came from preferences rather than from the user.
		forwardCheckChange = false;
		
		touchSwitch.setCheckedImmediately(canTouch);

		forwardCheckChange = true;
		
		// Re-queried on every call, so the buttons follow a wallpaper change made in the system
		// screen or elsewhere.
		this.wallpaperSet = this.isLiveWallpaperSet();
		
		// When not set, the change button becomes the set button and the control list is hidden;
		// when set, the list shows and the button names the current language.
		if (!this.wallpaperSet) {
			changeButton.setText(R.string.setbtn);
			buttonList.setVisibility(View.GONE);
			changeLabel.setText(R.string.setbg);
		} else {
			buttonList.setVisibility(View.VISIBLE);
			changeLabel.setText(R.string.change);
			
			if(this.language == 0)
				changeButton.setText(R.string.chinese);
			else
				changeButton.setText(R.string.japanese);
		}
	}

	/**
	 * @return 返回DashboardFragment的instance实例 -v4
	 */
	public static DashboardFragment getInstance() {
		// Double-checked creation: the unlocked test skips the lock once the instance exists, and
		// the locked test stops two threads from each creating one.
		if (instance == null) {
			synchronized (DashboardFragment.class) {
				if (instance == null)
					instance = new DashboardFragment();
			}
		}

		return instance;
	}
	
	/**
	 * 判断是否已经被设置为动态壁纸
	 */
	public boolean isLiveWallpaperSet() {
		// getWallpaperInfo returns null for a static image wallpaper, so only a live wallpaper
		// whose service class name matches counts as set.
		WallpaperInfo info = WallpaperManager.getInstance(getActivity().getApplicationContext()).getWallpaperInfo();
		String name = LiveWallpaperService.class.getName();
		
		return info != null && name.equals(info.getServiceName());
	}
	
	/**
	 * 重置动态壁纸位置
	 */
	public void resetWallpaperPosition() {
		// The broadcast carries no extras; receivers are matched by the action string alone.
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.resetpos");
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * 构建控制面板界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_dashboard, container,
					false);
			
			this.changeLabel = (TextView)rootView.findViewById(R.id.change_label);
			this.changeButton = (Button) rootView.findViewById(R.id.change_button);
			this.buttonList = rootView.findViewById(R.id.btn_list);
			this.touchSwitch = (SwitchButton) rootView.findViewById(R.id.touch_switch);
			this.resetPosButton = (TextView) rootView.findViewById(R.id.resetpos_button);
			this.changeButton.setOnClickListener(this);
			this.resetPosButton.setOnClickListener(this);
			this.touchSwitch.setOnCheckedChangeListener(this);
			
			this.loadPreferences();
			this.updateUi();
		}

		return this.rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// 1991 is the request code setLiveWallpaper uses, so returning from the wallpaper
			// screen re-checks the state; resultCode is not consulted.
			case 1991:
				this.updateUi();
				break;
		}
	}
	
	/**
	 * 构建动态壁纸控制Fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 弹出系统设置壁纸界面
	 */
	public void setLiveWallpaper(String packageName, String className) {
		ComponentName compo = new ComponentName(packageName, className);
		Intent intent;
		
		// Below API 16 only the generic chooser exists and the user picks from a list; from 16 on,
		// the component extra opens this service's preview directly.
		if (Build.VERSION.SDK_INT < 16) {
			intent = new Intent(
					WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		} else {
			intent = new Intent(
					WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, compo);
		}
		
		this.startActivityForResult(intent, 1991);
	}

	/**
	 * 设置允许触摸与否
	 */
	public void setTouchEnabled(boolean state) {
		// canTouch is updated locally and sent under the cantouch extra; it is not written to
		// Settings here.
		this.canTouch = state;
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changetouch");
		intent.putExtra("cantouch", state);
		this.getActivity().sendBroadcast(intent);
	}
	
	/**
	 * 销毁控制面板Fragment
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		this.listener = null;
	}

	/**
	 * 设置语言(人物模型)
	 */
	public void setLanguage(int lang) {
		// Only broadcasts the value; onClick has already updated the language field and the button
		// label.
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changemodel");
		intent.putExtra("lang", lang);
		this.getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume keeps the buttons in step with the wallpaper state after the
		// user leaves and comes back.
		this.updateUi();
	}

	/**
	 * 重写监听事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean state) {
		switch (view.getId()) {
			case R.id.touch_switch:
				// This is false only while updateUi sets the switch from preferences.
				if(forwardCheckChange)
					this.setTouchEnabled(state);
				break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_button:
				// Uses the flag cached by the last updateUi rather than querying the wallpaper
				// again.
				if(this.wallpaperSet) {
					// Toggle: 0 becomes 1 and shows the japanese label, 1 becomes 0 and shows the
					// chinese label; the new value is then broadcast.
					if(this.language == 0) {
						this.changeButton.setText(R.string.japanese);
						this.language = 1;
					} else {
						this.changeButton.setText(R.string.chinese);
						this.language = 0;
					}
					
					this.setLanguage(this.language);
				} else {
					// The app's package and the service's canonical class name form the component
					// that the wallpaper screen previews.
					this.setLiveWallpaper(getActivity()
							.getPackageName(), LiveWallpaperService.class
							.getCanonicalName());
				}
				break;
				
			case R.id.resetpos_button:
				this.resetWallpaperPosition();
				break;
		}
	}
}
