/*
 * Offers a no-argument constructor, a setQuit that ignores its flag, and a getContext returning
 * null.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;

public class SahPrefsWrapper {

	  public SahPrefsWrapper() {
	    }
	 
	    public void setQuit(boolean quit){ 
	    	
	    }
	    
	    public Context getContext() {
			return null;
		}
	 
	    
}
