/*
 * Receives a shown page's action-bar setup: button listener, title, button type, menu id,
 * options-menu listener and page index.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface OnBaseFragmentShownListener {
	public void onBaseFragmentShown(OnActionBtnUserInteractionListener listener,
			String title, int buttonType, int menuResId,
			OnOptionsMenuActionListener optionsMenuActionListener,int pageIndex);
}
