/*
 * Looks up candidate cities for a keyword through the server's auto-complete endpoint and reports
 * the outcome to an HSCitySearchListener. start builds a GET connection from the configured
 * "Domain" and "AppID", with a JSON body holding the app id, package name, a timestamp in seconds
 * and the keyword. The response is checked in order: a body must exist, "response.error" must be
 * empty, and "data" must exist. Each failure reports false with a null result, and success wraps
 * "data" in an HSCitySearchResult. Only asynchronous connections are kept, which is what cancel
 * acts on.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.HSServerAPIConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query to retrieve information of candidate cities given an incomplete or ambiguous city name
 */
public class HSCitySearchQuery {
	private static final String TAG = HSCitySearchQuery.class.getName();
	private static final String QUERY = "/weather/location/autocomplete";

	private String mCityQuery;
	private HSCitySearchListener mListener;
	private HSServerAPIConnection mConnection;

	/**
	 * Creates a HSCitySearchQuery object with given search keyword and a {@link HSCitySearchListener} to listens
	 * @param cityQuery the search keyword
	 * @param listener a listener to be called after this query is finished
	 */
	public HSCitySearchQuery(String cityQuery, HSCitySearchListener listener) {
		mCityQuery = cityQuery;
		mListener = listener;
	}

	/**
	 * Starts this query
	 */
	public void start() {
		start(false);
	}

	/**
	 * Starts this query
	 */
	public void start(boolean block) {
		// A null or empty keyword sends no request: the listener is called at once, on the
		// caller's thread, with success and an empty result.
		if (TextUtils.isEmpty(mCityQuery)) {
			mListener.onQueryFinished(true, new HSCitySearchResult());
			return;
		}

		HSServerAPIConnection conn = getAutoCompleteConnection();

		// A null connection means "Domain" or "AppID" is not configured; the query then ends with
		// no listener call at all.
		if (conn != null) {
			if (block) {
				// A blocking connection is not stored, so cancel has no effect on it.
				conn.startSync();
			} else {
				conn.startAsync();
				// Only an asynchronous connection is stored, and only after it has started.
				mConnection = conn;
			}
		}
	}

	/**
	 * Cancels this query and closes the asynchronous connection associated with this object, if any
	 */
	public void cancel() {
		if (mConnection != null) {
			mConnection.cancel();
			// Clearing the field makes a second cancel a no-op.
			mConnection = null;
		}
	}

	private HSServerAPIConnection getAutoCompleteConnection() {
		String domain = HSConfig.optString("", "libCommons", "Domain");
		if (domain.isEmpty()) {
			HSLog.w(TAG, "Server domain is not properly configured at \"libCommons\", \"Domain\"");
			return null;
		}
		String appID = HSConfig.optString("", "libCommons", "AppID");
		if (appID.isEmpty()) {
			HSLog.w(TAG, "App ID is not properly configured at \"libCommons\", \"AppID\"");
			return null;
		}

		// With domain D and AppID 42, the URL is D + "/app42/weather/location/autocomplete".
		String url = domain + "/app" + appID + QUERY;
		// getQueryData runs here, so request_ts records when the connection is built, not when it
		// is sent.
		HSServerAPIConnection connection = new HSServerAPIConnection(url, HttpRequest.Method.GET, getQueryData());
		connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
			@Override
			public void onConnectionFinished(HSHttpConnection hsHttpConnection) {
				HSLog.d(TAG, "Query finished");

				JSONObject result = hsHttpConnection.getBodyJSON();
				if (result == null) {
					HSLog.w(TAG, "City search query failed, connection response does not contain a body");
					mListener.onQueryFinished(false, null);
					return;
				}
				JSONObject response = result.optJSONObject("response");
				// A missing "response" object counts as no error; only a non-empty error string
				// fails the query.
				String error = response == null ? null : response.optString("error");
				if (!TextUtils.isEmpty(error)) {
					HSLog.w(TAG, "City search query failed with error: " + error);
					mListener.onQueryFinished(false, null);
					return;
				}
				// "data" sits at the top level of the body, beside "response", not inside it.
				JSONObject data = result.optJSONObject("data");
				if (data == null) {
					HSLog.w(TAG, "City search query failed, \"data\" does not exist");
					mListener.onQueryFinished(false, null);
					return;
				}
				// The keyword is passed along so the result records what was searched.
				HSCitySearchResult queryResult = new HSCitySearchResult(mCityQuery, data);
				mListener.onQueryFinished(true, queryResult);
			}

			@Override
			public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
				HSLog.d(TAG, "City search query failed" + hsError);
				mListener.onQueryFinished(false, null);
			}
		});

		return connection;
	}

	private JSONObject getQueryData() {
		JSONObject data = new JSONObject();
		try {
			// AppID must be numeric text. Otherwise Integer.valueOf throws NumberFormatException,
			// which the JSONException catch below does not handle.
			data.put("app_id", Integer.valueOf(HSConfig.getString("libCommons", "AppID")));
			data.put("bundle_id", HSApplication.getContext().getPackageName());
			// Whole seconds: 12345 ms becomes 12.
			data.put("request_ts", System.currentTimeMillis() / 1000);
			data.put("keyword", mCityQuery);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
}
