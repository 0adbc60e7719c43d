/*
 * Receives a picked number and supplies a listener tag string.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface ContactNumberPickListener {
	public void onNumberPicked(String number);
	public String getContactProfileNumberPickListenerTag();
}
