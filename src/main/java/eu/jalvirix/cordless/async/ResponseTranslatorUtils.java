/*
 * Small helpers for server responses that return null instead of throwing on bad input.
 */
package eu.jalvirix.cordless.async;

import eu.jalvirix.cordless.utils.SahLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseTranslatorUtils {

    /**
     * Decodes the stream as UTF-8 line by line and ends every line with '\n', even if the input
     * had no final newline. A null stream gives an empty string, and any read error gives null
     * after logging.
     */
    public static String readStream(InputStream in) {
	BufferedReader reader = null;
	StringBuilder sb = new StringBuilder();
	try {
	    if (in != null) {
	    	reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	    	for (String line = null; (line = reader.readLine()) != null;) {
	    		sb.append(line).append('\n');
	    	}
		}
	} catch (Exception e) {
	    SahLog.error(ResponseTranslatorUtils.class.getSimpleName(), "***** translateTextResponse exception" + e.getMessage());
	    return null;
	}
	SahLog.debug("***** SERVER RESPONSE: ", sb.toString());
	return sb.toString();
	
    }
    
    /**
     * A null or non-numeric string yields null; for example "12a" gives null and "42" gives 42.
     */
    public static Integer parseInteger(String s){
	Integer value = null;
	try {
	    value = Integer.valueOf(s);
	} catch (NumberFormatException nfe) {
	}
	return value;
    }

    public static String castToString(Object o){
	String value = null;
	try {
	    value = (String) o;
	} catch (ClassCastException cce) {
	}
	return value;
    }

    
    public static Long parseLong(String s){
	Long value = null;
	try {
	    value = Long.valueOf(s);
	} catch (NumberFormatException nfe) {
	}
	return value;
    }
    
    public static Boolean castToBoolean(Object o){
	Boolean value = null;
	try {
	    value = (Boolean) o;
	} catch (ClassCastException cce) {
	}
	return value;
    }
}
