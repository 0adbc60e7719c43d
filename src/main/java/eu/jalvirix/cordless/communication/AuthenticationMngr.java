/*
 * Holds only a log tag and an empty listener interface that declares no methods.
 */
package eu.jalvirix.cordless.communication;

public class AuthenticationMngr {

	private static String logTag = "AuthenticationMngr";
	
	public interface AuthenticationListener {

	}
}
