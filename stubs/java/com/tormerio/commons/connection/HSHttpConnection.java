// Stand-in for the commons library's HSHttpConnection: one real HTTP request through
// HttpURLConnection, reported to its listener unless cancelled first.
package com.tormerio.commons.connection;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HSHttpConnection {
	private static final int TIMEOUT_MS = 15000;

	public interface OnConnectionFinishedListener {
		void onConnectionFinished(HSHttpConnection hsHttpConnection);

		void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError);
	}

	private String mUrl;
	private HttpRequest.Method mMethod;
	private OnConnectionFinishedListener mListener;
	private volatile boolean mCancelled;
	private volatile String mBody;

	public HSHttpConnection(String url, HttpRequest.Method method) {
		mUrl = url;
		mMethod = method;
	}

	public void setConnectionFinishedListener(OnConnectionFinishedListener listener) {
		mListener = listener;
	}

	/**
	 * Requests on the calling thread and calls the listener there.
	 */
	public void startSync() {
		notifyListener(request());
	}

	/**
	 * Requests on a background thread and calls the listener on the main thread.
	 */
	public void startAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HSError error = request();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						notifyListener(error);
					}
				});
			}
		}).start();
	}

	/**
	 * After this, the listener is not called.
	 */
	public void cancel() {
		mCancelled = true;
	}

	/**
	 * The body of a finished request as JSON, or null when there is none or it is not JSON.
	 */
	public JSONObject getBodyJSON() {
		if (mBody == null) {
			return null;
		}
		try {
			return new JSONObject(mBody);
		} catch (JSONException e) {
			return null;
		}
	}

	// Returns null on a 2xx answer, whose body is kept, and the failure otherwise.
	private HSError request() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setRequestMethod(mMethod.name());
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return new HSError(code, connection.getResponseMessage());
			}
			try (InputStream in = connection.getInputStream()) {
				mBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			return null;
		} catch (IOException e) {
			return new HSError(-1, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyListener(HSError error) {
		if (mCancelled || mListener == null) {
			return;
		}
		if (error == null) {
			mListener.onConnectionFinished(this);
		} else {
			mListener.onConnectionFailed(this, error);
		}
	}
}
