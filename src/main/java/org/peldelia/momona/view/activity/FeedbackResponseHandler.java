/*
 * Turns the server's JSON answer to a feedback request into a toast. A nonzero "status" thanks the
 * user and finishes the feedback screen. A zero or missing status, or a failed request, shows the
 * failure toast and leaves the screen open with its text.
 */
package org.peldelia.momona.view.activity;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.peldelia.momona.util.ToastUtil;
import org.sorce.momona.R;

/**
 * Thanks the user and closes the screen when the server took the feedback; otherwise the text stays.
 */
class FeedbackResponseHandler extends JsonHttpResponseHandler {

	final FeedbackActivity activity;

	FeedbackResponseHandler(FeedbackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
		// The superclass runs first, and then the failure toast is shown whatever the status code
		// was.
		super.onFailure(statusCode, headers, throwable, response);
		ToastUtil.show(this.activity, R.string.feedback_fail, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// optInt gives 0 when "status" is absent or not a number, so {"status":1} and
		// {"status":-1} count as accepted while {} counts as refused.
		if (response.optInt("status") != 0) {
			ToastUtil.show(this.activity, R.string.feedback_thanks, Toast.LENGTH_SHORT);
			this.activity.finish();
		} else {
			ToastUtil.show(this.activity, R.string.feedback_fail, Toast.LENGTH_SHORT);
		}
	}
}
