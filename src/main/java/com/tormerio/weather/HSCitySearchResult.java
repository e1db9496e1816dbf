package com.tormerio.weather;

import android.support.annotation.NonNull;

import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the result of a {@link HSCitySearchQuery}
 */
public class HSCitySearchResult {
	/**
	 * Defaults let the no-arg constructor give an empty query and an empty, non-null list.
	 */
	protected String mQuery = "";
	protected List<CityInfo> mCandidateCities = new ArrayList<>();

	/**
	 * Gets the keyword used for searching
	 */
	public String getQuery() {
		return mQuery;
	}

	/**
	 * An array containing possible candidates, never returns null
	 */
	@NonNull
	public List<CityInfo> getCandidateCities() {
		return mCandidateCities;
	}

	public HSCitySearchResult() {
	}

	/**
	 * Creates an object storing the auto-complete result
	 *
	 * @param query the search keyword
	 * @param data  the data of the auto-complete response
	 */
	public HSCitySearchResult(String query, JSONObject data) {
		mQuery = query;

		// Null data keeps the query but leaves the candidate list empty.
		if (data == null) {
			HSLog.w("Weather.ResponseParse", "Data is null, query may have failed");
			return;
		}

		JSONArray resultsJson = data.optJSONArray("RESULTS");
		if (resultsJson == null) {
			HSLog.w("Weather.ResponseParse", "No RESULTS found in auto-complete response");
			return;
		}

		int cityCandidateCount = resultsJson.length();
		HSLog.i("Weather.ResponseParse", "Auto-complete response contains " + cityCandidateCount + " items");

		for (int i = 0; i < cityCandidateCount; i++) {
			// A non-object element yields null here and is passed to the CityInfo constructor as
			// is.
			JSONObject cityInfoJson = resultsJson.optJSONObject(i);
			mCandidateCities.add(new CityInfo(cityInfoJson));
		}
	}

	@Override
	public String toString() {
		return "" + mCandidateCities;
	}
}
