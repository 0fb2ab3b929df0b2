/*
 * Shares one lazily built asynchronous HTTP client, with a ten-second timeout, across every GET
 * request made through the two helper methods.
 */
package org.peldelia.momona.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {

    private static AsyncHttpClient client = null;

    public static AsyncHttpClient getClient() {
        if (client == null) {
            // The second check inside the lock means two threads that both pass the first check
            // still build only one client.
            synchronized (AsyncHttpClient.class) {
                if (client == null) {
                    client = new AsyncHttpClient();
                    client.setTimeout(1000 * 10);
                }
            }
        }
        return client;
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
        getClient().get(url, params, handler);
    }

    public static void get(String url, JsonHttpResponseHandler handler) {
        getClient().get(url, handler);
    }

}
