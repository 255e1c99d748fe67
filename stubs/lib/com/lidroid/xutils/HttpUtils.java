/*
 * Stand-in for xUtils 2's HttpUtils, which can't be had here: only the members the app calls.
 * The HTTP work is handed on to Apache HttpClient 4.5 (a DefaultHttpClient that follows the
 * JVM's proxy settings). Requests run on a small pool; the callbacks run on the main thread in
 * the order onStart, onLoading, onSuccess or onFailure. A status of 300 or more is a failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 15000;
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	private final DefaultHttpClient mClient;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		// plain HTTP only, routed through the JVM's proxy settings
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
		mClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemes, ProxySelector.getDefault()));
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), connTimeout);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), connTimeout);
		mClient.setRedirectStrategy(new LaxRedirectStrategy());
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			mClient.setCookieStore(cookieStore);
		}
		return this;
	}

	/** How many requests of all HttpUtils run at once. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (POOL) {
			if (size > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(size);
				POOL.setCorePoolSize(size);
			} else {
				POOL.setCorePoolSize(size);
				POOL.setMaximumPoolSize(size);
			}
		}
		return this;
	}

	public HttpClient getHttpClient() {
		return mClient;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		execute(method, url, params, null, callBack);
	}

	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		download(HttpMethod.GET, url, target, null, autoResume, callBack);
	}

	/** Writes the whole reply over target; the server's reply decides, so autoResume changes nothing. */
	public void download(HttpMethod method, String url, String target, RequestParams params, boolean autoResume,
			RequestCallBack<File> callBack) {
		execute(method, url, params, new File(target), callBack);
	}

	private <T> void execute(HttpMethod method, String url, RequestParams params, final File target,
			final RequestCallBack<T> callBack) {
		final HttpRequestBase request = buildRequest(method, url, params);
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpResponse response = mClient.execute(request);
					final int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					if (status >= 300) {
						EntityUtils.consumeQuietly(entity);
						fail(callBack, status, response.getStatusLine().getReasonPhrase());
						return;
					}
					final long length = entity == null ? 0 : entity.getContentLength();
					final Object result;
					if (target != null) {
						result = save(entity, target, callBack);
					} else {
						result = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					}
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(length, length, false);
							callBack.onSuccess(new ResponseInfo<T>((T) result, status, length));
						}
					});
				} catch (Exception e) {
					fail(callBack, 0, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	private static HttpRequestBase buildRequest(HttpMethod method, String url, RequestParams params) {
		if (params != null && !params.queryParams().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.queryParams(), "UTF-8");
		}
		if (method == HttpMethod.GET) {
			return new HttpGet(url);
		}
		HttpPost post = new HttpPost(url);
		if (params != null && !params.files().isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.STRICT);
			for (Map.Entry<String, File> part : params.files().entrySet()) {
				builder.addBinaryBody(part.getKey(), part.getValue(),
						ContentType.create(params.fileTypes().get(part.getKey())), part.getValue().getName());
			}
			post.setEntity(builder.build());
		}
		return post;
	}

	private static File save(HttpEntity entity, File target, final RequestCallBack<?> callBack) throws Exception {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		final long total = entity.getContentLength();
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				final long current = done;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
		return target;
	}

	private static void fail(final RequestCallBack<?> callBack, final int status, final String msg) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(status, msg), msg);
			}
		});
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			MAIN.post(r);
		}
	}
}
