/*
 * Sends SDK requests over HTTP on background threads and hands the reply back to the request
 * object. send drops offline calls and URLs that are already in flight, records the URL in
 * pendingUrls and starts a RequestTask, which calls execute and then removes the URL. execute
 * builds the HTTP method and auth headers and runs it on one shared pooled client. A 200 reply
 * goes to handleResponse, which passes text or JSON bodies to request.handleResponse and saves
 * other bodies as files. Failures reach the caller only through request.setErrorCode, using codes
 * listed in ErrorCodes.
 */
package com.ralvitra.sdk.util;

import com.ralvitra.sdk.request2.BaseRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpManager {

    private static final String logTag = HttpManager.class.getSimpleName();

    /**
     * Read once, when HttpClientHolder initializes, so changing these later would not reach the
     * shared client.
     */
    private static int socketTimeout = 10000;
    private static int connectTimeout = 10000;

    /**
     * URLs being sent right now. send adds one under this list's lock, and RequestTask removes it
     * after execute finishes; this is what blocks a second send of the same URL in between.
     */
    static List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Grows by one for each request actually dispatched. The value is stored through setRetryCount
     * and appears as the "[n]" tag in every log line for that request.
     */
    private static int requestSeq = 0;

    /**
     * Hold the HttpClient in the inner class to ensure the HttpClient only
     * initialized when needed.
     */
    private static class HttpClientHolder {

        private static HttpParams params = new BasicHttpParams();
        private static ClientConnectionManager connManager;

        public static HttpClient client;
        static {
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
                    + "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // The pool holds at most 20 connections in total, so no route can hold more than 20
            // even though the per-route value is 400. A caller waits up to 1000 ms for a free
            // pooled connection.
            ConnManagerParams.setMaxTotalConnections(params, 20);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(400));
            ConnManagerParams.setTimeout(params, 1000);

            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            SchemeRegistry schemeReg = new SchemeRegistry();
            schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe manager lets the many "HttpManager" threads share this single client
            // at the same time.
            connManager = new ThreadSafeClientConnManager(params, schemeReg);

            client = new DefaultHttpClient(connManager, params);
        }
    }

    /**
     * The first call touches HttpClientHolder and so triggers its one-time initialization, which
     * the JVM runs once even when first calls happen concurrently.
     */
    public static HttpClient getHttpClient() {
        return HttpClientHolder.client;
    }

    public static void send(final BaseRequest request) {
        if (request.getUrl() != null) {
            // The contains check and the add must stay inside the same lock; if they were split,
            // two threads could both see the URL as absent and dispatch it twice. A null URL is
            // ignored and gets no error code.
            synchronized (pendingUrls) {
                if (!pendingUrls.contains(request.getUrl())) {
                    // When the device is offline the request gets "-18" and no thread starts, so
                    // nothing is added to pendingUrls and the counter does not move.
                    if (!NetworkChecker.isNetworkAvailable(SdkManager.getInstance().getContext())) {
                        Log.e(logTag, request.getUrl() + ":network unavailable");
                        request.setErrorCode("-18");
                        return;
                    } else {
                        request.setRetryCount(requestSeq++);
                    }

                    pendingUrls.add(request.getUrl());
                    new Thread(new RequestTask(request), "HttpManager").start();
                } else {
                    // A duplicate is only logged; the caller gets no error code and no reply for
                    // it.
                    Log.i(logTag, request.getUrl() + ":正在发送中，不要重复发送");
                }
            }
        }
    }

    /**
     * Keeps only the part after the last '/' or '\', so "a/b\c.png" gives "c.png", and a name with
     * no separator comes back whole. "." and ".." give null, which handleResponse then treats as a
     * missing file name.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * Defaults to UTF-8 and application/json when there is no Content-Type header. The content
     * type then picks one of three branches: a text reply, a null reply, or a file saved to disk.
     */
    private static void handleResponse(HttpResponse response, BaseRequest request) throws Exception {
        String encoding = "utf-8";
        String contentType = "application/json";
        
        Header header = response.getFirstHeader("Content-Type");
        if (header != null) {
            contentType = header.getValue();
            if (contentType != null && contentType.toLowerCase(SdkManager.getInstance().getLocale()).contains("charset")) {
                // For "application/json; charset=GBK" the text after the last '=' gives "GBK".
                encoding = contentType.substring(contentType.lastIndexOf("=") + 1).trim();
            }
        }

        InputStream is = response.getEntity().getContent();
        Log.i(logTag, "ContentType=" + contentType);
        if(contentType == null) {
            Log.e(logTag, "平台未返回contentType，无法解析");
        } else {
            // Text and JSON types other than text/html are read as a string, text/html gets a null
            // reply, and any other type is handled as a downloaded file.
            if ((contentType.contains("text") || contentType.contains("/json")) && !contentType.contains("text/html")) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, encoding));

                StringBuffer sb = new StringBuffer();

                String s;
                // Each line gets a "\n" in front and the first one is removed afterwards, so lines
                // come back joined by "\n" and an empty body gives "".
                while ((s = br.readLine()) != null) {
                    sb.append("\n").append(s);
                }
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                String recvMsg = sb.toString().replaceFirst("\n", "");
                Log.i(logTag, "[" + request.getRetryCount() + "]Resp:" + recvMsg);

                request.handleResponse(recvMsg);
            } else if (contentType.contains("text/html")) {
                Log.e(logTag, "[" + request.getRetryCount() + "]Resp:返回内容为网页类型.");
                request.handleResponse(null);
            } else {
                // 文件处理
                long len = response.getEntity().getContentLength() + 1;

                // The length handed to saveStream above is the entity length plus one, so an
                // unknown length (-1) becomes 0.
                String fileName = null;
                // Content-Disposition takes priority: the name is the text after its last '=',
                // with surrounding quotes removed. If the header is present but has no filename,
                // fileName stays null and the request ends with "-17". Without the header, the
                // last URL segment is used.
                header = response.getFirstHeader("Content-Disposition");
                if (header != null) {
                    String contentDisposition = header.getValue();
                    if (contentDisposition != null && contentDisposition.toLowerCase(SdkManager.getInstance().getLocale()).contains("filename")) {
                        fileName = contentDisposition.substring(contentDisposition.lastIndexOf("=") + 1).trim();
                        if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                            fileName = fileName.substring(1, fileName.length() - 1);
                        }
                    }
                } else {
                    fileName = request.getUrl().substring(request.getUrl().lastIndexOf("/") + 1);
                }
                // Goes through baseFileName first, so a name that carries path parts is cut down
                // to its last segment.
                fileName = DataUtil.trimImageExtension(baseFileName(fileName));

                // A picture that is already on disk is not downloaded again, and the caller gets
                // the same {"fileName":...} reply it would get after a real download.
                if (request.isPictureRequest()
                        && FileUtils2.fileExists(request.getPicType(), fileName)) {
                    Log.i(logTag, "[" + request.getRetryCount() + "]Resp:文件" + fileName + "存在无需下载.");
                    is.close();
                    request.handleResponse("{\"fileName\":\"" + fileName + "\"}");
                    return;
                } else if (fileName != null) {
                    // State 0 stores the name on the request and hands the stream and length to
                    // saveStream; any other state writes the stream with writeInternalFile.
                    if (request.getState() == 0) {
                        request.setFileName(fileName);
                        FileUtils2.saveStream(len, is, request);
                    } else {
                        FileUtils2.writeInternalFile(fileName, is);
                    }

                    request.handleResponse("{\"fileName\":\"" + fileName + "\"}");
                    Log.i(logTag, "[" + request.getRetryCount() + "]Resp:文件" + fileName + "下载成功.");
                } else { // 服务器返回的应该是文件但是未返回文件名称
                    request.setErrorCode("-17");
                    Log.i(logTag, "[" + request.getRetryCount() + "]Resp:HTTP响应为文件类型，但未返回文件名称.");
                }
            }

            // Closes the stream for the text and file branches; the skip-download branch closes it
            // itself before it returns.
            is.close();
        }
    }

    /**
     * Runs synchronously on the calling thread; send calls it through RequestTask. Every outcome
     * ends up on the request, either as a reply through handleResponse or as an error code.
     */
    public static void execute(final BaseRequest request) {
        String url = request.getUrl();
        String httpMethod = request.getMethod();
        
        if(url == null) {
            Log.e(logTag, "Load url为空.");
            return;
        }

        HttpClient client = getHttpClient();
        HttpRequestBase httpRequest;

        // A ts query parameter holding the current millis makes each URL unique: "/a" becomes
        // "/a?ts=..." and "/a?x=1" becomes "/a?x=1&ts=...". pendingUrls still uses the URL without
        // it.
        if(url.contains("?")) {
            url += "&ts="+ System.currentTimeMillis();
        } else {
            url += "?ts="+ System.currentTimeMillis();
        }
        Log.i(logTag, "[" + request.getRetryCount() + "]Load " + httpMethod + " url:" + url);

        // Only POST and PUT carry a body, sent as the raw bytes of the platform default charset. A
        // null or unknown method falls through to GET.
        if ("POST".equalsIgnoreCase(httpMethod)) {
            httpRequest = new HttpPost(url);
            if(request.getBody() != null) {
                ByteArrayEntity be = new ByteArrayEntity(request.getBody().getBytes());
                be.setContentType("application/octet-stream");
                ((HttpPost) httpRequest).setEntity(be);
            }
        } else if("DELETE".equalsIgnoreCase(httpMethod)) {
            httpRequest = new HttpDelete(url);
        } else if ("PUT".equalsIgnoreCase(httpMethod)) {
            httpRequest = new HttpPut(url);
            if(request.getBody() != null) {
                ByteArrayEntity be = new ByteArrayEntity(request.getBody().getBytes());
                be.setContentType("application/octet-stream");
                ((HttpPut) httpRequest).setEntity(be);
            }
        } else {
            httpRequest = new HttpGet(url);
        }

        if (request.getBody() != null ) {
            Log.i(logTag, "API请求参数内容: " + request.getBody());
        }

        // The key header is DataUtil.md5Hex, with length argument 32, over the session key
        // followed by the same ts that goes in its own header. This ts is taken separately from
        // the one in the query string.
        if(request.isAuthRequired()) {
            String ts = String.valueOf(new Date().getTime());
            httpRequest.setHeader("ts", ts);
            httpRequest.setHeader("uid", SdkManager.getInstance().getUser().getUid());
            httpRequest.setHeader("key",
                    DataUtil.md5Hex(SdkManager.getInstance().getSessionKey() + ts,
                            32));
        }

        try {
            HttpResponse response = client.execute(httpRequest);
            // Only status 200 is parsed. Any other status aborts the request so its connection is
            // not left in use and sets "-24"; a null response sets "-17".
            if(response != null && response.getStatusLine().getStatusCode() == 200) {
                handleResponse(response, request);
            } else {
                httpRequest.abort();
                if(response != null) {
                    Log.d(logTag, "[" + request.getRetryCount() + "]Resp:" + response.getStatusLine().getReasonPhrase());
                    request.setErrorCode("-24");
                } else {
                    Log.d(logTag, "[" + request.getRetryCount() + "]Resp:response null");
                    request.setErrorCode("-17");
                }
            }
        } catch (Exception e) {
            // Exceptions thrown from handleResponse also land here, so a failure while reading or
            // saving a 200 reply ends as "-23". The stack trace is printed only when the message
            // is null, because the log line would then carry nothing useful.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            Log.e(logTag, "[" + request.getRetryCount() + "]Resp:" + e.getMessage());
            httpRequest.abort();
            request.setErrorCode("-23");
        }
    }

}
