/*
 * Forwards options-menu creation and item selection, where onOptionsItemSelected returns whether
 * the item was handled.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

import android.view.Menu;
import android.view.MenuItem;

public interface OnOptionsMenuActionListener {
	
	public boolean onOptionsItemSelected(MenuItem item);
	
	public void onCreateOptionsMenu(Menu menu);
}
