/*
 * Lets a page supply its action-bar title, button type and menu resource id.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface ActionBarUpdateRequest {
	public String getTitle();

	public int getActionBarMenuBtnType();

	public int getMenuResId();
}
