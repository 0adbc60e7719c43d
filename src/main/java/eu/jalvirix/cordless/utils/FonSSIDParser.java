/*
 * Keeps a list of SSID strings that starts empty for each new instance.
 */
package eu.jalvirix.cordless.utils;

import java.util.ArrayList;
import java.util.List;

public class FonSSIDParser
{

	private static final String TAG = FonSSIDParser.class.getSimpleName();
    private List<String> fonSSIDList;

    public FonSSIDParser()
    {
        fonSSIDList = new ArrayList<String>();
    }

    /**
     * Returns the instance's own list, so changes a caller makes are seen by later callers.
     */
    public List<String> getFONSSIDList()
    {
        return fonSSIDList;
    }
}
