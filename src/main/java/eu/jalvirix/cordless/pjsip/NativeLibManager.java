/*
 * Declares NativeLibManager, an empty class with no fields or methods.
 */
package eu.jalvirix.cordless.pjsip;

public class NativeLibManager {
}
