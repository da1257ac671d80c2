package jp.gartador.clover.network.accessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** IMAGE_REGIST (jobs 23, 32): the picked image's bytes are the POST body, with Basic auth; the server's XML answer comes back as it is. */
@RunWith(RobolectricTestRunner.class)
public class PalletImageUploaderTest {

    private byte[] received;
    private String auth;

    @Test
    public void postsTheImageBytesAndReturnsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pallet/image_regist/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                auth = ex.getRequestHeaders().getFirst("Authorization");
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) >= 0) out.write(buf, 0, n);
                received = out.toByteArray();
                byte[] answer = "<root><id>7</id></root>".getBytes("UTF-8");
                ex.sendResponseHeaders(200, answer.length);
                OutputStream os = ex.getResponseBody();
                os.write(answer);
                os.close();
            }
        });
        server.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
            Uri uri = Uri.parse("content://media/external/images/media/1");
            shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));

            String url = "http://localhost:" + server.getAddress().getPort() + "/pallet/image_regist/";
            String answer = new PalletImageUploader(ctx, url, uri, "clover", "clover-pass").loadInBackground();

            assertEquals("<root><id>7</id></root>", answer);
            assertArrayEquals(image, received);
            assertEquals("Basic " + Base64.encodeToString("clover:clover-pass".getBytes(), Base64.NO_WRAP), auth);
        } finally {
            server.stop(0);
        }
    }
}
