/*
 * Describes one WAN PPP connection with the same index fields, integer codes and text setters as
 * the IP connection object, but with its own index tables. Two constructors choose indexes from
 * network type and protocol: the two-argument one uses one table, and the four-argument one uses a
 * different table only when auto is true. Neither constructor chooses indexes for iptv, and the
 * index setters can replace any constructor choice.
 */
package eu.jalvirix.cordless.vox;

public class VoxWanPppConnectionObject
{   
    private boolean ready = false;
    private int wanDevIdx;
    private int connDevIdx;
    private int connIdx;
    private boolean enable;
    private int networkType;
    private int connectionStatus;
    private int underlyingProtocol;
    
    public VoxWanPppConnectionObject()
    {
        this.wanDevIdx = 0;
        this.connDevIdx = 0;
        this.connIdx = 0;
        this.enable = false;
        this.networkType = 0;
        this.connectionStatus = 0;
        this.underlyingProtocol = 0;
    };
    
    /**
     * Same shape as the IP connection table, with some values changed: internet over atm gives 7,
     * 12, 13, internet over 3g gives 11, 22, 22, and voice over atm gives 7, 15, 16. Unmatched
     * pairs, including iptv and lte, keep zero indexes, while both arguments are still stored.
     */
    public VoxWanPppConnectionObject(int networkType, int underlyingProtocol)
    {
        switch(networkType)
        {
        case 1: // internet
                
            switch(underlyingProtocol)
            {
            case 1: // atm
                this.wanDevIdx = 7;
                this.connDevIdx = 12; 
                this.connIdx = 13; // PPP
                break;
                
            // ptm falls through to eth here, so the two share indexes.
            case 2: // ptm
            case 3: // eth
                this.wanDevIdx = 3;
                this.connDevIdx = 3;
                this.connIdx = 18; // PPP
                break;
            
            case 5: // 3g
                this.wanDevIdx = 11;
                this.connDevIdx = 22;
                this.connIdx = 22; // PPP
                break;
            
            default:
                break;
            }
            break;

        case 2: // voice
            
            switch(underlyingProtocol)
            {
            case 1: // atm
                this.wanDevIdx = 7;
                this.connDevIdx = 15;
                this.connIdx = 16;  // PPP
                break;
                
            case 2: // ptm
            case 3: // eth
                this.wanDevIdx = 4;
                this.connDevIdx = 4;
                this.connIdx = 20; // PPP
                break;
                
            default:
                break;
            }
            break;
            
        case 3: // iptv
            break;
            
        default:
            break;
        }

        this.enable = false;
        this.networkType = networkType;
        this.connectionStatus = 0;
        this.underlyingProtocol = underlyingProtocol;
            
    }
    
    /**
     * With auto false nothing is assigned, so every field keeps its zero or false default, just as
     * the no-argument constructor leaves it. With auto true, connIdx is 1, connDevIdx is 1 for
     * internet and 2 for voice, and wanDevIdx depends only on protocol: atm 3, ptm 6, eth 1. For
     * example, voice over ptm gives 6, 2, 1; 3g, lte and iptv keep zero indexes.
     */
    public VoxWanPppConnectionObject(boolean auto, boolean enable, int networkType, int underlyingProtocol)
    {
        if(auto)
        {
            switch(networkType)
            {
            case 1: // internet
                
                switch(underlyingProtocol)
                {
                case 1: // atm
                    this.wanDevIdx = 3;
                    this.connDevIdx = 1; 
                    this.connIdx = 1; // PPP
                    break;
                    
                // In this table ptm and eth get separate indexes, unlike in the two-argument
                // constructor.
                case 2: // ptm
                    this.wanDevIdx = 6;
                    this.connDevIdx = 1;
                    this.connIdx = 1; // PPP
                    break;
                
                case 3: // eth
                    this.wanDevIdx = 1;
                    this.connDevIdx = 1;
                    this.connIdx = 1; // PPP
                    break;
                
                default:
                    break;
                }
                break;
    
            case 2: // voice
                
                switch(underlyingProtocol)
                {
                case 1: // atm
                    this.wanDevIdx = 3;
                    this.connDevIdx = 2;
                    this.connIdx = 1;  // PPP
                    break;
                    
                case 2: // ptm
                    this.wanDevIdx = 6;
                    this.connDevIdx = 2;
                    this.connIdx = 1; // PPP
                    break;
                    
                case 3: // eth
                    this.wanDevIdx = 1;
                    this.connDevIdx = 2;
                    this.connIdx = 1; // PPP
                    break;
                    
                default:
                    break;
                }
                break;
                
            default:
                break;
            }
            
            // These are stored only inside the auto branch, so with auto false getNetworkType and
            // getUnderlyingProtocol return 0 whatever was passed.
            this.enable = false;
            this.networkType = networkType;
            this.connectionStatus = 0;
            this.underlyingProtocol = underlyingProtocol;
        }
    }
    
    public int getConnectionStatus()
    {
        return connectionStatus;
    }
    
    /**
     * Same name-to-code mapping as the IP object. An unknown name keeps the previous code, and
     * null throws NullPointerException.
     */
    public void setConnectionStatus(String connectionStatus)
    {
        if(connectionStatus.equalsIgnoreCase("Unconfigured"))
        {
            this.connectionStatus = 1;
        }
        else if (connectionStatus.equalsIgnoreCase("Connected"))
        {
            this.connectionStatus = 3;
        }
        else if (connectionStatus.equalsIgnoreCase("Connecting"))
        {   
            this.connectionStatus = 2;
        }
        else if (connectionStatus.equalsIgnoreCase("Disconnected"))
        {
            this.connectionStatus = 6;
        }
        else if (connectionStatus.equalsIgnoreCase("Disconnecting"))
        {
            this.connectionStatus = 5;
        }
        else if (connectionStatus.equalsIgnoreCase("PendingDisconnect"))
        {
            this.connectionStatus = 4;
        }
    }
    
    public int getUnderlyingProtocol()
    {
        return underlyingProtocol;
    }
    
    /**
     * An unknown name keeps the previous protocol code. lte gives 4, which neither constructor
     * table handles.
     */
    public void setUnderlyingProtocol(String protocol)
    {
        if(protocol.equalsIgnoreCase("atm"))
        {
            this.underlyingProtocol = 1;
        }
        else if(protocol.equalsIgnoreCase("3g"))
        {
            this.underlyingProtocol = 5;
        }
        else if(protocol.equalsIgnoreCase("eth"))
        {
            this.underlyingProtocol = 3;
        }
        else if(protocol.equalsIgnoreCase("lte"))
        {
            this.underlyingProtocol = 4;
        }
        else if(protocol.equalsIgnoreCase("ptm"))
        {
            this.underlyingProtocol = 2;
        }
    }

    public int getWanDevIdx()
    {
        return wanDevIdx;
    }

    public void setWanDevIdx(int wanDevIdx)
    {
        this.wanDevIdx = wanDevIdx;
    }

    public int getConnDevIdx()
    {
        return connDevIdx;
    }

    public void setConnDevIdx(int connDevIdx)
    {
        this.connDevIdx = connDevIdx;
    }

    public int getConnIdx()
    {
        return connIdx;
    }

    public void setConnIdx(int connIdx)
    {
        this.connIdx = connIdx;
    }
    
    public void setEnable(boolean value)
    {
        enable = value;
    }

    /**
     * An unmatched name resets the type to 0 instead of keeping the old value.
     */
    public void setNetworkType(String networkType)
    {
        if (networkType.equalsIgnoreCase("internet"))
        {
            this.networkType = 1;
        }
        else if (networkType.equalsIgnoreCase("voice"))
        {   
            this.networkType = 2;
        }
        else if (networkType.equalsIgnoreCase("iptv"))
        {
            this.networkType = 3;
        }
        else
        {
            this.networkType = 0;
        }
    }

    public int getNetworkType()
    {
        return networkType;
    }
}
