/*
 * Builds an Apache HTTP client with 20-second connect and read timeouts, 8192-byte socket buffers,
 * stale-connection checking and redirect following turned off, a caller-given User-Agent, and http
 * and https on ports 80 and 443, all behind a thread-safe connection manager. Each HttpClient
 * method forwards unchanged to a wrapped DefaultHttpClient. That client adds a request interceptor
 * that throws when the calling thread's flag is set, and gives each request a fresh context with
 * auth schemes, cookie specs and credentials. Callers get an instance from create, run requests,
 * then call shutdown to close its pooled connections.
 */
package com.nortadex.echosdk.net;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

/**
 * {@link HttpClient} that delegates to an Apache {@link DefaultHttpClient}
 * configured with default settings and registered schemes for Android.
 * Don't create this directly, use the {@link #create} factory method.
 */
public final class AndroidHttpClient implements HttpClient {
    // Default connection and socket timeout of 20 seconds.
    private static final int SOCKET_OPERATION_TIMEOUT = 20 * 1000;

    /**
     * Per-thread switch read by the interceptor; a thread that never set a value holds null, which
     * counts as allowed.
     */
    private static final ThreadLocal<Boolean> forbidHttp = new ThreadLocal<Boolean>();
    /**
     * Every public method forwards here, so this object's settings are the ones in effect.
     */
    private final HttpClient delegate;


    /**
     * Each call makes a new connection manager, so every instance owns its own pool and needs its
     * own shutdown.
     */
    protected static AndroidHttpClient create(String userAgent) {
        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);

        // Socket buffers are 8192 bytes each.
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Don't handle redirects -- return them to the caller.
        HttpClientParams.setRedirecting(params, false);

        // Sent as the User-Agent header on every request this client makes.
        HttpProtocolParams.setUserAgent(params, userAgent);

        // Register standard protocols.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Port 80 is used when an http URL gives no port.
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        // Port 443 is used when an https URL gives no port.
        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        // The same params object is shared with the client, so the manager and client start from
        // one set of settings.
        final ClientConnectionManager manager =
                new ThreadSafeClientConnManager(params, schemeRegistry);

        return new AndroidHttpClient(manager, params);
    }

    /**
     * One static interceptor serves all instances; it checks the flag of whichever thread is
     * processing the request.
     */
    private static final HttpRequestInterceptor forbidHttpInterceptor =
            new HttpRequestInterceptor() {
                public final void process(HttpRequest request, HttpContext context) {
                    // Boolean.TRUE.equals treats null and FALSE alike, so only an explicit TRUE
                    // blocks the request.
                    if (Boolean.TRUE.equals(forbidHttp.get())) {
                        // A RuntimeException is not an IOException, so it passes through the
                        // execute methods' throws clause to the caller.
                        throw new RuntimeException("This thread forbids HTTP requests");
                    }
                }
            };

    private AndroidHttpClient(ClientConnectionManager ccm, HttpParams params) {
        delegate = new DefaultHttpClient(ccm, params) {
            @Override
            protected final BasicHttpProcessor createHttpProcessor() {
                // Add interceptor that rejects requests on threads that forbid HTTP.
                final BasicHttpProcessor processor = super.createHttpProcessor();
                // Appended after the default interceptors, so the thread check runs after them.
                processor.addRequestInterceptor(forbidHttpInterceptor);
                return processor;
            }

            // Only these three attributes go into the context built for each request; no cookie
            // store attribute is added here.
            @Override protected final HttpContext createHttpContext() {
                HttpContext context = new BasicHttpContext();
                context.setAttribute(
                        ClientContext.AUTHSCHEME_REGISTRY,
                        getAuthSchemes());
                context.setAttribute(
                        ClientContext.COOKIESPEC_REGISTRY,
                        getCookieSpecs());
                context.setAttribute(
                        ClientContext.CREDS_PROVIDER,
                        getCredentialsProvider());
                return context;
            }
        };
    }

    /**
     * Release resources associated with this client.
     */
    protected final void shutdown() {
        // Closes every connection in this instance's pool; the instance should not run requests
        // afterwards.
        getConnectionManager().shutdown();
    }

    @Override
    public final HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    public final ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    /**
     * This and the overloads below pass their arguments through unchanged, so timeouts, User-Agent
     * and the thread check apply to all of them.
     */
    @Override
    public final HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    @Override
    public final HttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException {
        return delegate.execute(request, context);
    }

    @Override
    public final HttpResponse execute(HttpHost target, HttpRequest request)
            throws IOException {
        return delegate.execute(target, request);
    }

    @Override
    public final HttpResponse execute(HttpHost target, HttpRequest request,
                                      HttpContext context) throws IOException {
        return delegate.execute(target, request, context);
    }

    /**
     * The handler overloads let the delegate turn the response into a T.
     */
    @Override
    public final <T> T execute(HttpUriRequest request,
                               ResponseHandler<? extends T> responseHandler)
            throws IOException {
        return delegate.execute(request, responseHandler);
    }

    @Override
    public final <T> T execute(HttpUriRequest request,
                               ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException {
        return delegate.execute(request, responseHandler, context);
    }

    @Override
    public final <T> T execute(HttpHost target, HttpRequest request,
                               ResponseHandler<? extends T> responseHandler) throws IOException {
        return delegate.execute(target, request, responseHandler);
    }

    @Override
    public final <T> T execute(HttpHost target, HttpRequest request,
                               ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException {
        return delegate.execute(target, request, responseHandler, context);
    }
}
