/*
 * Holds one whitelist rule (storage key, rule id, direction code, name, number and channel) and
 * converts it to ContentValues for storage through IStorableItem. reset marks every field invalid
 * with -1 or an empty string. The setters keep that form by turning null strings into empty ones
 * and unknown directions into -1. keyId is left out of getContentValues and changes only through
 * reset or setWhitelistRule.
 */
package eu.jalvirix.cordless.vox;

import android.content.ContentValues;

import eu.jalvirix.cordless.db.IStorableItem;

public class VoxWhitelistRule implements IStorableItem
{
    private int keyId;
    private int id;
    private int direction;
    private String name;
    private String number;
    private String channel;
    
    public VoxWhitelistRule()
    {        
        // -- Invalidate. -- //
        reset();
    }
    
    public void reset()
    {
        keyId = -1;
        id = -1;
        direction = -1;
        name = "";
        number = "";
        channel = "";
    }

    @Override
    public ContentValues getContentValues()
    {
        // Writes the five rule fields under fixed column names. Invalid -1 values and empty
        // strings are written as they are.
        ContentValues values = new ContentValues();
    
        if(values != null)
        {
            values.put("vox_whitelist_id", id);
            values.put("vox_whitelist_direction", direction);
            values.put("vox_whitelist_name", name);
            values.put("vox_whitelist_number", number);
            values.put("vox_whitelist_channel", channel);
        }
        
        return values;
    }
    
    /**
     * Copies all six fields from another rule, keyId included. A null rule leaves this one
     * unchanged.
     */
    public void setWhitelistRule(VoxWhitelistRule rule)
    {
        if(rule != null)
        {
            keyId = rule.getWhitelistRuleKeyId();
            id = rule.getWhitelistRuleId();
            direction = rule.getWhitelistRuleDirection();
            name = rule.getWhitelistRuleName();
            number = rule.getWhitelistRuleNumber();
            channel = rule.getWhitelistRuleChannel();
        }
    }
    
    /**
     * For text such as "abc", and for null, Integer.parseInt throws NumberFormatException, which
     * is printed and leaves id unchanged. "12" gives 12.
     */
    public void setWhitelistRuleId(String id)
    {
        try
        {
            this.id = Integer.parseInt(id);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
        /**
         * Maps Any to 0, ReceiveOnly to 1 and ReceiveReplyOnly to 2, ignoring case. Null or any
         * other text gives -1, the same value reset uses.
         */
        public void setWhitelistRuleDirection(String direction)
        {
                if(direction == null)
                {
                        this.direction = -1;
                }
                else
                {
                        if(direction.equalsIgnoreCase("Any"))
                        {
                                this.direction = 0;
                        }
                        else if(direction.equalsIgnoreCase("ReceiveOnly"))
                        {
                                this.direction = 1;
                        }
                        else if(direction.equalsIgnoreCase("ReceiveReplyOnly"))
                        {
                                this.direction = 2;
                        }
                        else
                        {
                                this.direction = -1;
                        }
                }
        }
    
    /**
     * Null becomes an empty string, so the name is never null for the getters or getContentValues.
     * The number and channel setters follow the same rule.
     */
    public void setWhitelistRuleName(String name)
    {
        if(name == null)
        {
                this.name = "";
        }
        else
        {
                this.name = name;
        }
    }
    
    public void setWhitelistRuleNumber(String number)
    {
        if(number == null)
        {
                this.number = "";
        }
        else
        {
                this.number = number;
        }
    }
    
    public void setWhitelistRuleChannel(String channel)
    {
        if(channel == null)
        {
                this.channel = "";
        }
        else
        {
                this.channel = channel;
        }
    }
    
    public int getWhitelistRuleKeyId()
    {
        return keyId;
    }
    
    public int getWhitelistRuleId()
    {
        return id;
    }
    
    public int getWhitelistRuleDirection()
    {
        return direction;
    }
    
    public String getWhitelistRuleName()
    {
        return name;
    }
    
    public String getWhitelistRuleNumber()
    {
        return number;
    }
    
    public String getWhitelistRuleChannel()
    {
        return channel;
    }
}
