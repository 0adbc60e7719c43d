/*
 * Offers static hooks that do nothing here: initialize has no effect and isAvailable always
 * returns false.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;

public class FonWrapper
{

	public static final String TAG = FonWrapper.class.getSimpleName();

	public static void initialize(Context appContext)
	{
	}

	public static boolean isAvailable(Context appContext)
	{
		return false;
	}
}
