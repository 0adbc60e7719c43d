/*
 * Groups two nested static classes whose every method returns null, toString included.
 */
package eu.jalvirix.cordless.utils;

import android.content.Intent;

public class SahPluginsExtra {

	public static class PluginDynCodecInfos {
		
		@Override
		public String toString() {
			return null;
		}

		
	}
	
	
	public static class DynamicActPlugin {
		
		public CharSequence getName() {
			
			return null;
			
		}

		public Intent getIntent() {
			
			return null;
			
		}

		
		
	}
	
}
