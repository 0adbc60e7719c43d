/*
 * Three no-argument callbacks: pages closing, and a page swipe starting and ending.
 */
package eu.jalvirix.cordless.ui.swipe.interfaces;

public interface SwipePagerCallbacks {
	public void onPagesClosing();

	public void onPageSwipeEnd();

	public void onPageSwipeStart();
}
