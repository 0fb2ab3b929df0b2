/*
 * Turns the latest-version reply into either an update prompt or, when the caller asked for it, a
 * no-update toast. A failed request and a reply without a newer version end in the same toast.
 */
package org.peldelia.momona.util;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;
import org.sorce.momona.R;

class UpdateResponseHandler extends JsonHttpResponseHandler {

    final UpdateManager manager;

    /**
     * 没有新版本时是否也进行提示
     */
    final boolean notifyIfNoUpdate;

    UpdateResponseHandler(UpdateManager manager, boolean notifyIfNoUpdate) {
        super();
        this.manager = manager;
        this.notifyIfNoUpdate = notifyIfNoUpdate;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
        if (this.notifyIfNoUpdate) {
            ToastUtil.show(this.manager.context, R.string.no_update, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        // Any non-zero status counts as a valid reply. An update is offered only when the
        // installed code is positive and below the new one, as with installed 11 against
        // version_code 12.
        try {

            // 当前服务器返回了结果并且解析成功
            if (response.getInt("status") != 0) {
                // 获得最新版本号
                int newVCode = response.getJSONObject("result").getInt("version_code");

                // 当前版本号有效且有新版本
                if (this.manager.currentVersionCode > 0 && newVCode > this.manager.currentVersionCode) {
                    // 更新提示
                    this.manager.downloadUrl = response.getJSONObject("result").getString("address");
                    // The file name carries the new code, so version 12 downloads as
                    // momona_servant_12.apk.
                    this.manager.apkFileName = "momona_servant_" + newVCode + ".apk";
                    this.manager.showUpdateDialog();
                    // Returning here skips the no-update toast below.
                    return;
                }
            }
        } catch (JSONException e) {
            // A reply that lacks status, result, version_code or address lands here and ends as no
            // update.
            e.printStackTrace();
        }

        if (this.notifyIfNoUpdate) {
            ToastUtil.show(this.manager.context, R.string.no_update, Toast.LENGTH_SHORT);
        }
    }

}
