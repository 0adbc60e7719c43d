/*
 * Holds two shared string keys for a failed login and a generic login error.
 */
package eu.jalvirix.cordless.utils;

public class FonLoginUtils
{
    public static  String loginFailedKey = "fon_login_failed";
 
    public static  String genericErrorKey = "fon_login_generic_error";
}
