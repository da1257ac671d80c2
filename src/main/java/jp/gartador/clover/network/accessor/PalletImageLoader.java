/*
 * Loads one image over the network as a Bitmap for a support-library loader, choosing a path by
 * URL scheme. A URL starting with "http:" is fetched with a plain POST and decoded at full size,
 * with no Authorization header and no bounds pass. Any other URL is opened as HTTPS and sent as a
 * POST with Basic authorization twice: first to read only the image bounds, then to fetch the
 * bytes and decode them scaled down to the display width read in the constructor. After a failure
 * the result is null or whatever was decoded before it, and an out-of-memory error ends the
 * process.
 */
package jp.gartador.clover.network.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PalletImageLoader extends AsyncTaskLoader<Bitmap> {
    private final String TAG = "PalletImageLoader";
    /**
     * Reset to false at the start of every load.
     */
    public boolean maintenance = false;
    private String _url;
    private String _params;

    /**
     * Display size in pixels, read once in the constructor; the width sets the downsampling on the
     * HTTPS path.
     */
    private int DEVICE_WIDTH;
    private int DEVICE_HEIGHT;
    private String id;
    private String pass;

    private int counter = 0;
    private int file_size = 0;
    private boolean isStopped = false;

    // コンストラクタ
    public PalletImageLoader(Context context, String url, String params, String id, String pass) {
        super(context);
        this._url = url;
        this._params = params;

        this.id = id;
        this.pass = pass;

        // デバイスのサイズ情報を取得
        Display disp = ( (WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getSize() exists only from API 13 (HONEYCOMB_MR2), so older devices use the width and
        // height getters.
        if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.HONEYCOMB_MR2){
            this.DEVICE_WIDTH = disp.getWidth();
            this.DEVICE_HEIGHT = disp.getHeight();
        }else{
            // APIレベル13以上ならgetSize()メソッドを実行する
            Point dispSize;
            dispSize = new Point();
            disp.getSize(dispSize);
            this.DEVICE_WIDTH = dispSize.x;
            this.DEVICE_HEIGHT = dispSize.y;
        }

    }

    @Override
    public Bitmap loadInBackground() {
        maintenance = false;
        HttpURLConnection client = null;
        HttpsURLConnection http = null;

        // 戻り値
        Bitmap result = null;
        StringBuilder strBuilder = null;

        try{

            // Any URL beginning with "http:" skips this branch and goes to the plain-HTTP code
            // after it; every other URL is handled entirely inside the else branch, which returns
            // on its own.
            if(this._url.startsWith("http://maps.google.com/maps/api/staticmap") || this._url.startsWith("http:")) {
                // HTTP接続(Google MapImage等)
                client = (HttpURLConnection) new URL(this._url).openConnection();
            }else{

                http = (HttpsURLConnection)new URL(this._url).openConnection();
                /*HTTPメソッド*/
                http.setRequestMethod("POST");
                /* POSTする場合は必須 */
                http.setDoOutput(true);
                /*接続タイムアウト*/
                http.setConnectTimeout(10000);
                /*データ取得タイムアウト*/
                http.setReadTimeout(10000);
                /*キャッシュの利用*/
                http.setUseCaches(true);

                // Credentials are joined as id:pass and Base64-encoded with NO_WRAP, so the header
                // value carries no line break; the same value is reused for the second request.
                String wsString = this.id + ":" + this.pass;
                String basicauth = Base64.encodeToString(wsString.getBytes(), Base64.NO_WRAP);
                http.setRequestProperty("Authorization", "Basic " + basicauth);

                // The body is written only when params has content; with an empty string the POST
                // carries no body.
                if(!this._params.isEmpty() && !this._params.equals("")) {
                    OutputStream os = http.getOutputStream();
                    os.write(this._params.getBytes());
                    os.flush();
                    os.close();
                }

                /*接続*/
                java.io.InputStream is = http.getInputStream();
                java.io.InputStream bis = new BufferedInputStream(is);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
                // returns no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(bis, null, options);

                // Ratio of image width to display width; for example, a 4000-pixel-wide image on a
                // 1080-pixel display gives about 3.70.
                float scale = (float)options.outWidth / (float)DEVICE_WIDTH;

                // inSampleSize becomes the largest power of two not above the ratio: 3.70 gives 2
                // and 8.5 gives 8. A ratio of 2 or less leaves the default, so the image decodes
                // at full size.
                if(scale > 2) {
                    int i = 2;
                    for (; i <= scale; ) {
                        options.inSampleSize = i;
                        i *= 2;
                    }
                }

                // Cleared so the next decode produces pixels while keeping the sample size chosen
                // above.
                options.inJustDecodeBounds = false;
                is.close();
                // The bounds decode has already consumed this stream, so this connection is closed
                // and the image is requested again.
                http.disconnect();

                //////////////////////////画像取得//////////////////////////
                http = (HttpsURLConnection)new URL(this._url).openConnection();

                /*HTTPメソッド*/
                http.setRequestMethod("POST");
                /* POSTする場合は必須 */
                http.setDoOutput(true);
                /*接続タイムアウト*/
                http.setConnectTimeout(10000);
                /*データ取得タイムアウト*/
                http.setReadTimeout(10000);
                /*キャッシュの利用*/
                http.setUseCaches(true);

                // The second request repeats the method, timeouts and the same Basic header, so
                // the server sends the same image again for the real decode.
                http.setRequestProperty("Authorization", "Basic " + basicauth);

                if(!this._params.isEmpty() && !this._params.equals("")) {
                    OutputStream os = http.getOutputStream();
                    os.write(this._params.getBytes());
                    os.flush();
                    os.close();
                }


                // InputStream → byte[]の変換
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole body is buffered in memory before decoding, which is where a large
                // image can raise the OutOfMemoryError handled below.
                InputStream istream = http.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;

                try {
                    while( (len = istream.read( buffer )) != -1 ) {
                        baos.write(buffer, 0, len);
                    }

                    byte[] bytes = baos.toByteArray();
                    // The inSampleSize found in the bounds pass is applied here.
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } finally {
                    baos.close();
                    istream.close();
                }

                // Returning here still runs the finally block, which disconnects this second
                // connection.
                return result;

            }

            // HTTPメソッド
            client.setRequestMethod("POST");

            // POSTする場合は必須
            client.setDoOutput(true);

            // 接続タイムアウト
            client.setConnectTimeout(10000);

            // データ取得タイムアウト
            client.setReadTimeout(10000);

            // キャッシュの利用
            client.setUseCaches(true);

            // PostData設定
            if(this._params != null && !this._params.isEmpty() && !this._params.equals("")) {
                OutputStream os = client.getOutputStream();
                os.write(this._params.getBytes());
                os.flush();
                os.close();
            }

            // 接続
            java.io.InputStream is = client.getInputStream();

            // Bitmap 変換
            result = BitmapFactory.decodeStream(new BufferedInputStream(is));

            // 残りのデータを読み切る
            InputStreamReader reader = new InputStreamReader(is);
            // After the decode, any bytes left on the raw stream are read to its end as
            // characters.
            strBuilder = new StringBuilder();
            char[] buf = new char[1024];
            int numRead;
            // read returns -1 at end of stream, which ends the loop.
            while (0 <= (numRead = reader.read(buf))) {
                strBuilder.append(buf, 0, numRead);
            }

        } catch (MalformedURLException e) {
            // 処理なし
        } catch (IOException e) {
            // For the plain-HTTP connection the response code is read and any error from that is
            // ignored before the trace is printed; result keeps whatever was decoded before the
            // failure.
            if (client != null) {
                try {
                    client.getResponseCode();
                } catch (IOException _e) {
                }
            }

            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // メモリオーバーの場合は、アプリ終了
            System.exit(-1);
        } finally {
            if(strBuilder != null) {
                strBuilder.trimToSize();
            }
            // 接続断
            if(client != null) {
                // Whichever connection was opened is disconnected here, on success and on failure.
                client.disconnect();
            }
            if(http != null) {
                http.disconnect();
            }
        }

        // Reached only on the plain-HTTP path or after a caught exception.
        return result;
    }

    @Override
    public void onStartLoading() {
        // No result is kept between loads, so every start triggers a fresh download.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        // Asks the loader to cancel a running load when loading stops.
        cancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void deliverResult(Bitmap data) {
        super.deliverResult(data);
    }
}
