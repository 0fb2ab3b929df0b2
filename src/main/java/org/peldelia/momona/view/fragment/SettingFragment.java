/*
 * A settings screen with two actions: opening FeedbackActivity and asking UpdateManager to check
 * for a new version. It also shows the app name followed by the current version. The view and the
 * UpdateManager are created on the first onCreateView and reused after that. getInstance hands out
 * one shared fragment through double-checked creation.
 */
package org.peldelia.momona.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.peldelia.momona.util.UpdateManager;
import org.peldelia.momona.view.activity.FeedbackActivity;
import org.sorce.momona.R;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View feedbackButton, updateButton, rootView = null;
	private UpdateManager updateChecker;
	private TextView versionName;
	private static SettingFragment instance = null;
	
	public static SettingFragment getInstance() {
		if (instance == null) {
			synchronized (SettingFragment.class) {
				if (instance == null)
					instance = new SettingFragment();
			}
		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating, wiring the listeners and creating the checker happen only the first time;
		// later calls return the kept view.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.fragment_setting, container,
					false);
			
			this.feedbackButton = rootView.findViewById(R.id.feedback_button);
			this.updateButton = rootView.findViewById(R.id.update_button);
			this.versionName = (TextView)rootView.findViewById(R.id.version_name);
			
			this.feedbackButton.setOnClickListener(this);
			this.updateButton.setOnClickListener(this);
			
			// The checker is bound to the activity present at first creation; onClick reuses it,
			// and the label reads as the app name, " v", then getCurrentVersionName.
			this.updateChecker = new UpdateManager(this.getActivity());
			this.versionName.setText(this.getString(R.string.app_name) + " v" + this.updateChecker.getCurrentVersionName());
		}

		return this.rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.feedback_button:
				startActivity(new Intent(this.getActivity(), FeedbackActivity.class));
				break;
				
			case R.id.update_button:
				// Only reachable after onCreateView, since updateChecker is created there together
				// with this listener.
				this.updateChecker.checkUpdate(true);
				break;
		}
	}
}
