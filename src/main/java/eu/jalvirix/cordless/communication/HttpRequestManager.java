/*
 * Defines a Response type holding a request status, -1 until set, and the response text. It has
 * getters only, so its private fields can be written only from within HttpRequestManager.
 */
package eu.jalvirix.cordless.communication;

public class HttpRequestManager {

	private static String tag = HttpRequestManager.class.getSimpleName();

	public static class Response {

		private int requestStatus = -1;
		private String response;

		public int getRequestStatus() {
			return requestStatus;
		}

		public String getResponse() {
			return response;
		}
	}
}
