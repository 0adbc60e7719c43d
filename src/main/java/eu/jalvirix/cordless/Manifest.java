/*
 * Empty holder with a nested permission class that declares no members.
 */
package eu.jalvirix.cordless;

public final class Manifest { 
	public static final class permission {
	}
}
