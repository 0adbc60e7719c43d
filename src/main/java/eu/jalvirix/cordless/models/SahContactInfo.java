package eu.jalvirix.cordless.models;

import android.content.Context;

public class SahContactInfo
{
	public long contactId;
    public String name;
    public String phoneNumber;
    public String label;

    /**
     * Always returns null, whatever the context and number.
     */
    public static SahContactInfo lookupByNumber(Context context,               String number) {
        return null;
    }

}
