// Stand-in for the commons library's HSServerAPIConnection: sends the request's JSON fields as
// URL query parameters, each value URL-encoded as its JSON text.
package com.tormerio.commons.connection;

import com.tormerio.commons.connection.httplib.HttpRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public class HSServerAPIConnection extends HSHttpConnection {
	public HSServerAPIConnection(String url, HttpRequest.Method method, JSONObject data) {
		super(url + toQuery(data), method);
	}

	// E.g. {"keyword":"San","app_id":12} gives "?keyword=San&app_id=12".
	private static String toQuery(JSONObject data) {
		StringBuilder query = new StringBuilder();
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			query.append(query.length() == 0 ? '?' : '&')
					.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(data.opt(key)), StandardCharsets.UTF_8));
		}
		return query.toString();
	}
}
