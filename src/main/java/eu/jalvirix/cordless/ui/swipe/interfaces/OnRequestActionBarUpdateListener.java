/*
 * Receives action-bar requests: a combined icon, button-visibility and title update, separate
 * menu, icon and title changes, and a refresh and a reset.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface OnRequestActionBarUpdateListener {
	public void onActionBarUpdateRequested(int iconRes, int buttonVisibility,
			String title);

	public void onActionBarMenuChanged(int menuRes);

	public void onActionBarIconChanged(int newIconRes);

	public void onActionBarTitleChanged(String newTitle);

	public void onActionBarRefreshed();

	public void onActionBarReset();
}
