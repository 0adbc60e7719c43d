/*
 * Holds nothing: a class with no members.
 */
package eu.jalvirix.cordless.constants;

public class DEMOGermanyBusiness {

}
