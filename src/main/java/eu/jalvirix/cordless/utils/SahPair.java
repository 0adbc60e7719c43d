/*
 * Mutable pair with two public fields. equals and hashCode compare both fields, and a null field
 * equals only null.
 */
package eu.jalvirix.cordless.utils;

public class SahPair<A,B> {

		public A first;
		 
		public B second;
		 
		 
		@Override
		public int hashCode() {
			// Example: first "a" (hash 97) and second null give 31*(31*1+97)+0 = 3968.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((first == null) ? 0 : first.hashCode());
			result = prime * result + ((second == null) ? 0 : second.hashCode());
			return result;
		}
		 
		@SuppressWarnings("rawtypes")
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			// Requires the exact same class, so a subclass instance never equals a SahPair even
			// when the fields match.
			if (getClass() != obj.getClass()) return false;
			SahPair other = (SahPair) obj;
			if (first == null) {
				if (other.first != null) return false;
				} else if (!first.equals(other.first)) return false;
			if (second == null) {
				if (other.second != null) return false;
				} else if (!second.equals(other.second)) return false;
			return true;
		}

		
		
}
