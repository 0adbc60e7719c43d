/*
 * Lets a caller register a ContactNumberPickListener and ask for the number picker to be prepared.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface ContactNumberPickerSetupCallbacks {
	public void setNumberPickListener(ContactNumberPickListener numberPickListener);
	public void prepareNumberPicker();
	
}
