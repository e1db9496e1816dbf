package com.tormerio.weather;

/**
 * An object implementing this listerner will be notified when a weather query is finished.
 */
public interface HSWeatherQueryListener {

    /**
     * Called when weather query is finished. If the query is successful, the first param <code>isQuerySucceeded</code> is true, and the
     * second parameter <code>queryResult</code> is the query result object. Otherwise the first parameter is false and the query result is
     * null.
     * @param isQuerySucceeded True if the query is successful, false otherwise.
     * @param queryResult The query result if query is successful, null otherwise.
     */
    void onQueryFinished(boolean isQuerySucceeded, HSWeatherQueryResult queryResult);
}
