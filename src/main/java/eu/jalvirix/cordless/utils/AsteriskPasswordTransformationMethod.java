/*
 * Masks password text by showing every character as '*' while keeping the source's length.
 * Sub-sequences stay masked because they wrap the matching part of the source.
 */
package eu.jalvirix.cordless.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
 
	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new MaskedCharSequence(source);
	}

	private class MaskedCharSequence implements CharSequence {

		private CharSequence text;
		public MaskedCharSequence(CharSequence text) {
			this.text = text;
		}
		
		@Override
		public char charAt(int index) {
			return '*';
		}

		@Override
		public int length() { 
			return text.length(); 
		}

		@Override
		public CharSequence subSequence(int start, int end) { 
			return new MaskedCharSequence(text.subSequence(start, end)); 
		}
		
	}
	
}
