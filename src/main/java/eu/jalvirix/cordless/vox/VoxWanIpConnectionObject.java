/*
 * Describes one WAN IP connection as three index values plus integer codes for network type,
 * underlying protocol and connection status. The two-argument constructor picks the indexes from a
 * fixed table keyed by network type and protocol. The text setters turn names into the same codes
 * that table uses: network internet 1, voice 2, iptv 3; protocol atm 1, ptm 2, eth 3, lte 4, 3g 5.
 * The index setters can replace whatever the constructor chose.
 */
package eu.jalvirix.cordless.vox;

public class VoxWanIpConnectionObject
{   
    private int wanDevIdx;
    private int connDevIdx;
    private int connIdx;
    private boolean enable;
    private int networkType;
    private int connectionStatus;
    private int underlyingProtocol;
    
    /**
     * Everything starts at zero or false. Zero is also the network type that setNetworkType stores
     * for an unknown name.
     */
    public VoxWanIpConnectionObject()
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
     * Only internet over atm, ptm, eth or 3g, and voice over atm, ptm or eth, set indexes. Every
     * other pair, including every iptv request and every lte request, keeps zero for all three.
     * For example, (1, 2) gives 3, 3, 18, and (2, 5) gives 0, 0, 0. Both arguments are stored as
     * given even when they matched nothing.
     */
    public VoxWanIpConnectionObject(int networkType, int underlyingProtocol)
    {
        switch(networkType)
        {
        case 1: // internet
                
            switch(underlyingProtocol)
            {
            case 1: // atm
                this.wanDevIdx = 7;
                this.connDevIdx = 12; 
                this.connIdx = 14; // ip
                break;
                
            // ptm falls through to eth, so the two share one set of indexes.
            case 2: // ptm
            case 3: // eth
                this.wanDevIdx = 3;
                this.connDevIdx = 3;
                this.connIdx = 18; // ip
                break;
            
            case 5: // 3g
                this.wanDevIdx = 63;
                this.connDevIdx = 63;
                this.connIdx = 63; // ip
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
                this.connIdx = 17; // ip
                break;
                
            case 2: // ptm
            case 3: // eth
                this.wanDevIdx = 4;
                this.connDevIdx = 4;
                this.connIdx = 20; // ip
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
    
    public int getConnectionStatus()
    {
        return connectionStatus;
    }
    
    /**
     * Maps status names, ignoring case: Unconfigured 1, Connecting 2, Connected 3,
     * PendingDisconnect 4, Disconnecting 5, Disconnected 6. An unknown name leaves the previous
     * code, which starts at 0, and null throws NullPointerException.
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
     * An unknown name keeps the previous protocol code. "lte" maps to 4 here, a code for which the
     * constructor's table has no case.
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
     * Unlike the status and protocol setters, an unmatched name resets the type to 0 rather than
     * keeping the old value.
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
