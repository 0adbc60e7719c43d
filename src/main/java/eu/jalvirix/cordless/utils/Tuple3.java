/*
 * Declares a generic class with three type parameters and no members.
 */
package eu.jalvirix.cordless.utils;

public class Tuple3<A,B,C>{
}
