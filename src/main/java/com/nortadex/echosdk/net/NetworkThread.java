/*
 * Sends the given parameters as a UTF-8 form POST on its own thread and reports the result to a
 * Handler. A 200 reply yields what=1 with the parsed JSONObject, which gets an added "url" key.
 * Any other status yields what=-2 with the status in arg1, and any exception yields what=-1 with
 * the exception in obj. Each run creates its own client and shuts it down in finally.
 */
package com.nortadex.echosdk.net;

import android.os.Handler;
import android.os.Message;

import com.nortadex.echosdk.EchossLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * API にアクセスして情報を取得するためのスレッド.
 */
public class NetworkThread extends Thread {

    /** HTTP POST を行う URL  */
    private final String url;
    /** POST するパラメータ  */
    private final ArrayList<NameValuePair> nameValuePairs;
    /** 処理完了後に通知を行うためのHandler  */
    private final Handler handler;

    public NetworkThread(final String url,
                         final ArrayList<NameValuePair> nameValuePairs,
                         final Handler handler) {
        super();
        this.url = url;
        this.nameValuePairs = nameValuePairs;
        this.handler = handler;
    }

    @Override
    public void run() {
        AndroidHttpClient client = null;
        try {
            final HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Created after the entity is built, so a failure before this line leaves client null
            // and finally skips shutdown.
            client = AndroidHttpClient.create("SmartCode (Android)");
            final HttpParams params = client.getParams();
            // Lowers the 20-second defaults from create to 10 seconds for connecting and reading.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            // Also caps the wait for a free connection from the pool at 10 seconds.
            ConnManagerParams.setTimeout(params, 10000);

            final HttpResponse response = client.execute(post);
            // Only exactly 200 is a success; other 2xx codes go to the -2 branch.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final HttpEntity entity = response.getEntity();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Buffers the whole body in memory before decoding.
                entity.writeTo(outputStream);
                outputStream.flush();
                EchossLog.d("HTTP response :  " + outputStream.toString(getCharset(entity)));
                EchossLog.d( "FOR : " + url +
                        ":" + nameValuePairs.toString());

                // A body that is not a JSON object throws JSONException, which the catch below
                // reports as what=-1.
                final JSONObject json = new JSONObject(outputStream.toString(getCharset(entity)));
                // URL を付け加えておく
                json.put("url", url);
                outputStream.close();

                // sendToTarget delivers the message on the Handler's own thread.
                final Message answer = Message.obtain(handler, 1);
                answer.obj = json;
                answer.sendToTarget();

            } else {
                EchossLog.d("HTTP returned :  " + response.getStatusLine().getStatusCode() +
                        "\n" + "FOR : " + url + ":" + nameValuePairs.toString());
                final Message answer = Message.obtain(handler, -2);
                answer.arg1 = response.getStatusLine().getStatusCode();
                answer.sendToTarget();
            }

        } catch (Exception e) {
            // Covers I/O, JSON and charset failures alike, including the RuntimeException from the
            // thread check.
            EchossLog.d("NetworkThread", "Error accessing book search", e);
            final Message answer = Message.obtain(handler, -1);
            answer.obj = e;
            answer.sendToTarget();
        } finally {
            if (client != null) {
                // Runs on success and failure alike, so each run frees its pool.
                client.shutdown();
            }
        }
    }

    /**
     * For Content-Type "application/json; charset=Shift_JIS" this returns "Shift_JIS"; with no
     * charset parameter it returns "UTF-8". A missing Content-Type header makes getContentType
     * return null, and the resulting exception is reported by run as what=-1.
     */
    private static String getCharset(final HttpEntity entity) {
        String charset = "UTF-8";
        // charset を探す
        final HeaderElement[] values = entity.getContentType().getElements();
        if (values != null && values.length > 0) {
            NameValuePair value = values[0].getParameterByName("charset");
            if (value != null) {
                charset = values[0].getParameterByName("charset").getValue();
            }
        }
        return charset;
    }
}
