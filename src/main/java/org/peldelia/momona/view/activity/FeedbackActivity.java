/*
 * Shows a text box and a send button. A click sends the text, untrimmed, as the "content"
 * parameter of a GET request unless the text is blank. FeedbackResponseHandler then reports the
 * server's answer.
 */
package org.peldelia.momona.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.peldelia.momona.util.HttpUtil;
import org.peldelia.momona.util.ToastUtil;
import org.sorce.momona.R;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		this.content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String text = this.content.getText().toString();
		// A blank text is not sent.
		if (text.trim().length() == 0) {
			ToastUtil.show(this, R.string.feedback_empty, Toast.LENGTH_SHORT);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("content", text);
		// The answer comes later through the handler, which holds this activity so it can show
		// toasts on it and finish it.
		HttpUtil.get("http://api.update-server.example/v1/?c=Public&a=feedback", params, new FeedbackResponseHandler(this));
	}
}
