package com.tormerio.weather;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.connection.HSHttpConnection;
import com.tormerio.commons.connection.HSServerAPIConnection;
import com.tormerio.commons.connection.httplib.HttpRequest;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.HSLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object of this class queries the weather server for current condition and forecast for a specific city.
 */
public class HSWeatherQuery {
    private static final String TAG = HSWeatherQuery.class.getName();
    private static final String QUERY = "/weather/query";

    private String mCityIdentifier;
    private HSServerAPIConnection mConnection;
    private HSWeatherQueryListener mListener;
    private double mLatitude;
    private double mLongitude;

    /**
     * Construct a weather query object to query a city by the coordinate of the city. Call <code>start()</code> or <code>startSync</code>
     * to start a weather query.
     * @param queryListener the query listener, should not be null. Notified with query results when query is done.
     */
    public HSWeatherQuery(double latitude, double longitude, HSWeatherQueryListener queryListener) {
        mLatitude = latitude;
        mLongitude = longitude;
        mListener = queryListener;
    }

    /**
     * Construct a weather query object to query a city by the city's identifier. Call <code>start()</code> or <code>startSync</code>
     * to start a weather query.
     * @param queryListener the query listener, should not be null. Notified with query results when query is done.
     * @param cityIdentifier The identifier of the city to query.
     */
    public HSWeatherQuery(String cityIdentifier, HSWeatherQueryListener queryListener) {
        mCityIdentifier = cityIdentifier;
        mListener = queryListener;
    }

    /**
     * Start weather query asyncronically.
     */
    public void start() {
        // The connection is kept only on the async path so cancel() can reach it. When either
        // config value is missing, nothing starts and the listener is never called.
        HSServerAPIConnection connection = getWeatherQueryConnection(false);
        if (connection != null) {
            connection.startAsync();
            mConnection = connection;
        }
    }

    /**
     * Start weather query syncronically.
     */
    public void startSync() {
        // This connection is not stored, so cancel() has no effect on a synchronous query.
        HSServerAPIConnection connection = getWeatherQueryConnection(true);
        if (connection != null) {
            connection.startSync();
        }
    }

    /**
     * Cancel ongoing query and release resources held by query object.
     */
    public void cancel() {
        // Clearing the field makes a second cancel() a no-op.
        if (mConnection != null) {
            mConnection.cancel();
            mConnection = null;
        }
    }

    /**
     * Builds the connection and wires its listener. Returns null when the domain or the app ID is
     * empty. The "" default makes a missing key count as empty. A synchronous connection notifies
     * the listener before startSync() returns.
     */
    private HSServerAPIConnection getWeatherQueryConnection(final boolean sync) {
        String domain = HSConfig.optString("", "libCommons", "Domain");
        if (domain.isEmpty()) {
            HSLog.w(TAG, "Server domain is not properly configured at \"libCommons\", \"Domain\"");
            return null;
        }
        String appId = HSConfig.optString("", "libCommons", "AppID");
        if (appId.isEmpty()) {
            HSLog.w(TAG, "App ID is not properly configured at \"libCommons\", \"AppID\"");
            return null;
        }

        // With app ID "42" this gives domain + "/app42/weather/query".
        String url = domain + "/app" + appId + QUERY;

        // Query data is built here, so request_ts is the start time, not the construction time.
        final HSServerAPIConnection connection = new HSServerAPIConnection(url, HttpRequest.Method.GET, getQueryData());

        connection.setConnectionFinishedListener(new HSHttpConnection.OnConnectionFinishedListener() {
            @Override
            public void onConnectionFinished(final HSHttpConnection hsHttpConnection) {
                HSLog.d(TAG, "Query finished");
                if (sync) {
                    handleQueryResult(hsHttpConnection.getBodyJSON());
                    return;
                }

                // Read the body JSON off the calling thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject result = hsHttpConnection.getBodyJSON();

                        // The listener is notified on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handleQueryResult(result);
                            }
                        });
                    }
                }).start();
            }

            // Every path below ends in exactly one listener call, and only a fully parsed result
            // reports true.
            private void handleQueryResult(JSONObject result) {
                if (result == null) {
                    HSLog.w(TAG, "Weather query failed, connection response does not contain a body");
                    mListener.onQueryFinished(false, null);
                    return;
                }

                JSONObject response = result.optJSONObject("response");
                // optString also turns an object-valued "error" into its JSON text, so any
                // non-empty error fails here. A missing "response" counts as no error.
                String error = (response == null) ? null : response.optString("error");
                if (!TextUtils.isEmpty(error)) {
                    HSLog.w(TAG, "Weather query failed with error: " + error);
                    mListener.onQueryFinished(false, null);
                    return;
                }

                // Only the "data" object is passed on to the result, and the rest of the body is
                // dropped.
                JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    HSLog.w(TAG, "Weather query failed, \"data\" does not exist");
                    mListener.onQueryFinished(false, null);
                    return;
                }

                try {
                    HSWeatherQueryResult weatherQueryResult = new HSWeatherQueryResult(data);
                    mListener.onQueryFinished(true, weatherQueryResult);
                } catch (HSWeatherQueryResult.ResponseParseException e) {
                    e.printStackTrace();
                    mListener.onQueryFinished(false, null);
                }
            }

            @Override
            public void onConnectionFailed(HSHttpConnection hsHttpConnection, HSError hsError) {
                // Unlike the success path, this calls the listener directly instead of posting to
                // the main thread.
                HSLog.d(TAG, "Weather query failed" + hsError);
                mListener.onQueryFinished(false, null);
            }
        });

        return connection;
    }

    private JSONObject getQueryData() {
        JSONObject queryData = new JSONObject();
        try {
            // A non-empty identifier wins over coordinates. The identifier constructor leaves both
            // coordinates at 0, so an empty identifier sends [0.0000,0.0000].
            if (!TextUtils.isEmpty(mCityIdentifier)) {
                queryData.put("keyword", mCityIdentifier);
            } else {
                // Latitude and longitude are in the format like [30.1235,51.2901]
                JSONArray location = new JSONArray(String.format(Locale.US, "[%.4f,%.4f]", mLatitude,
                        mLongitude));
                // Locale.US above keeps '.' as the decimal separator. With a comma locale, 30.1235
                // would print as "30,1235", and the array would parse as four numbers instead of
                // two.
                queryData.put("location", location);
            }
            queryData.put("app_id", HSConfig.optString("", "libCommons", "AppID"));
            queryData.put("bundle_id", HSApplication.getContext().getPackageName());
            // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
            queryData.put("request_ts", System.currentTimeMillis() / 1000L);
            queryData.put("lang", getLang());
        } catch (JSONException e) {
            // Fields put before the failure are still sent.
            e.printStackTrace();
        }

        return queryData;
    }

    /**
     * Always "EN" for every request.
     */
    String getLang() {
        return "EN";
    }
}
