package com.tormerio.weather;

/**
 * A listener to be called after receiving the result of a {@link HSCitySearchQuery}
 */

public interface HSCitySearchListener {
	/**
	 * Called when a {@link HSCitySearchQuery} is finished
	 *
	 * @param success indicates whether the query is successfully performed or not
	 * @param cityResult contains the query result
	 */
	void onQueryFinished(boolean success, HSCitySearchResult cityResult);
}
