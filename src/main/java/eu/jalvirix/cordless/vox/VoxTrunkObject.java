/*
 * Records one telephone trunk line: a type code, priority, missed-call count, profile and line
 * indexes, and provisioned and active flags. Every field is stored as given except the type, which
 * setType derives from a text name.
 */
package eu.jalvirix.cordless.vox;

public class VoxTrunkObject
{
    // -- Trunk types -- //
    public static final int TRUNK_TYPE_NONE = 0;
    public static final int TRUNK_TYPE_SIP_LINE = 1;
    public static final int TRUNK_TYPE_ISDN_LINE = 2;
    public static final int TRUNK_TYPE_FXO_LINE = 3;
    public static final int TRUNK_TYPE_GSM_LINE = 4;
    
    private int type = TRUNK_TYPE_NONE;
    private int priority = 0;
    private int numberOfMissedCalls = 0;
    private int profileIdx = 0;
    private int lineIdx = 0;
    private boolean provisioned = false;
    private boolean active = false;
    
    /*      ----- Getters -----       */
    
    public int getType()
    {
        return type;
    }
    
    public int getmNumberOfMissedCalls()
    {
        return numberOfMissedCalls;
    }
    
    public int getProfileIdx()
    {
        return profileIdx;
    }
    
    public int getLineIdx()
    {
        return lineIdx;
    }
    
    public boolean isProvisioned()
    {
        return provisioned;
    }
    
    public boolean isActive()
    {
        return active;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    /*      ----- Setters -----      */
    
    public void setType(String type)
    {
        // Matches the name regardless of case, so "SIP" and "sip" both give TRUNK_TYPE_SIP_LINE,
        // and likewise for gsm, isdn and fxo. Any other name leaves the current type unchanged, so
        // a fresh object stays at TRUNK_TYPE_NONE. A null name throws NullPointerException from
        // equalsIgnoreCase.
        if(type.equalsIgnoreCase("sip"))
        {
            this.type = TRUNK_TYPE_SIP_LINE;
        }
        else if(type.equalsIgnoreCase("gsm"))
        {
            this.type = TRUNK_TYPE_GSM_LINE;
        }
        else if(type.equalsIgnoreCase("isdn"))
        {
            this.type = TRUNK_TYPE_ISDN_LINE;
        }
        else if(type.equalsIgnoreCase("fxo"))
        {
            this.type = TRUNK_TYPE_FXO_LINE;
        }
    }
    
    public void setPriority(int priority)
    {
        this.priority = priority;
    }
    
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setIsProvisioned(boolean provisioned)
    {
        this.provisioned = provisioned;
    }
    
    public void setLineIdx(int lineIdx)
    {
        this.lineIdx = lineIdx;
    }

    public void setProfileIdx(int profileIdx)
    {
        this.profileIdx = profileIdx;
    }
    
    public void setNumberOfMissedCalls(int numberOfMissedCalls)
    {
        this.numberOfMissedCalls = numberOfMissedCalls;
    }
}
