/*
 * Declares an empty public class with no fields or methods.
 */
package eu.jalvirix.cordless.utils;

public class SecretKeyWrapper {
}
