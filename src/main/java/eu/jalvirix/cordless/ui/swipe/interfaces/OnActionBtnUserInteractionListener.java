/*
 * Two boolean queries: whether the action button can be handled and whether it is enabled.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface OnActionBtnUserInteractionListener {
	public boolean canHandleActionButton();

	public boolean isActionButtonEnabled();
}
