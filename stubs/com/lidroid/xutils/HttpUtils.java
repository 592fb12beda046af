// Stand-in for xUtils 2's HttpUtils (the library is not served by Maven Central): a small working
// replacement over httpclient. Each request runs on its own background thread and every callback
// is posted to the main looper. send() POSTs the query-string parameters appended to the URL and
// the files as a multipart body, and hands back the body text; download() streams to a file,
// reporting progress. A non-2xx status or an I/O error ends in onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HttpUtils {

	private final int connTimeout;
	private String responseTextCharset = "UTF-8";

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configResponseTextCharset(String charSet) {
		responseTextCharset = charSet;
		return this;
	}

	/**
	 * Returns nothing, so a request cannot be cancelled, and onStart is never called; xUtils's
	 * send returns an HttpHandler and calls onStart first.
	 */
	public void send(HttpRequest.HttpMethod method, String url, final RequestParams params,
					 final RequestCallBack<String> callBack) {
		List<NameValuePair> query = params.getQueryStringParams();
		if (!query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, params.getCharset());
		}
		// The method argument is ignored and every request is a POST; xUtils sends with the method
		// it is given.
		final HttpPost request = new HttpPost(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		start(() -> {
			HttpClient client = newClient();
			try {
				request.setEntity(params.getEntity());
				HttpEntity entity = execute(client, request);
				final String text = new String(EntityUtils.toByteArray(entity), responseTextCharset);
				handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(text)));
			} catch (HttpException e) {
				postFailure(handler, callBack, e);
			} catch (IOException e) {
				postFailure(handler, callBack, new HttpException(e));
			} finally {
				client.getConnectionManager().shutdown();
			}
		});
	}

	public void download(String url, final String target, final RequestCallBack<File> callBack) {
		final HttpGet request = new HttpGet(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		start(() -> {
			HttpClient client = newClient();
			try {
				HttpEntity entity = execute(client, request);
				final long total = entity.getContentLength();
				final File file = new File(target);
				file.getParentFile().mkdirs();
				long current = 0;
				long lastReport = 0;
				InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						// The last report waits until the file is closed.
						if (current != total && now - lastReport >= 200) {
							lastReport = now;
							final long done = current;
							handler.post(() -> callBack.onLoading(total, done, false));
						}
					}
				} finally {
					out.close();
					in.close();
				}
				final long done = current;
				handler.post(() -> {
					callBack.onLoading(total, done, false);
					callBack.onSuccess(new ResponseInfo<File>(file));
				});
			} catch (HttpException e) {
				postFailure(handler, callBack, e);
			} catch (IOException e) {
				postFailure(handler, callBack, new HttpException(e));
			} finally {
				client.getConnectionManager().shutdown();
			}
		});
	}

	private HttpClient newClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, connTimeout);
		return client;
	}

	/** The response entity of a 2xx answer; any other status throws. */
	private static HttpEntity execute(HttpClient client, HttpUriRequest request)
			throws IOException, HttpException {
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			EntityUtils.consumeQuietly(response.getEntity());
			throw new HttpException(status + " " + response.getStatusLine().getReasonPhrase());
		}
		return response.getEntity();
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack,
									final HttpException e) {
		handler.post(() -> callBack.onFailure(e, e.getMessage()));
	}

	/**
	 * A thread per request here, unlike xUtils's HttpUtils, which runs requests on a thread pool.
	 */
	private static void start(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}
}
