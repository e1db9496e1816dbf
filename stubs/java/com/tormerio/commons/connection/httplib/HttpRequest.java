// Stand-in for the commons library's HttpRequest: the request methods a connection takes.
package com.tormerio.commons.connection.httplib;

public class HttpRequest {
	public enum Method {
		GET
	}
}
