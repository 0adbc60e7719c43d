/*
 * Eagerly created singleton with a private constructor. getInstance returns the same instance
 * every time, and the class declares no other members.
 */
package eu.jalvirix.cordless.async;

public class WebServiceRequestProvider {

	private static WebServiceRequestProvider instance = new WebServiceRequestProvider();

	public static WebServiceRequestProvider getInstance() {
		return WebServiceRequestProvider.instance;
	}

	private WebServiceRequestProvider() {
	}

}
