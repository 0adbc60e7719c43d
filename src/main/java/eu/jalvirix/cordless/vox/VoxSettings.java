/*
 * Holds a snapshot of Wi-Fi, phone-line, service and status values as plain fields behind getters
 * and setters, with behaviour only in a few validating setters. The main and guest networks each
 * have a first set of Wi-Fi fields and a second set under the Vox2_5_5GHz names, alongside
 * separate and common SSID strings and the useCommonSsid flag. Service and notification state
 * setters accept only fixed integer ranges and otherwise keep the old value, and the line and
 * number setters store null instead of an empty string. Signal strength is kept both as a
 * percentage and as a code, and the two signal setters always update both together, so whichever
 * ran last decides both.
 */
package eu.jalvirix.cordless.vox;

import eu.jalvirix.cordless.utils.SahLog;

public class VoxSettings
{
    /**
     * These are percentage thresholds for setWifiSignalPower. Power below LOW gives the low code,
     * and power from LOW up to below HIGH gives the mid code.
     */
    private static final int SIGNAL_POWER_HIGH = 70;
    private static final int SIGNAL_POWER_LOW = 40;
    private static final int SIGNAL_POWER_MID = 50;
    /**
     * Stored as both percentage and code when the input is out of range, and returned by
     * signalCodeToPercent for an unknown code. It lies outside the 0 to 2 code range, so it never
     * collides with a real code.
     */
    public static final int SIGNAL_POWER_OUTRANGE = -1;
    /**
     * Codes run from 0 for the strongest band to 2 for the weakest, so setWifiSignalPowerCode
     * treats anything below HIGH_CODE or above LOW_CODE as invalid.
     */
    public static final int SIGNAL_POWER_HIGH_CODE = 0;
    public static final int SIGNAL_POWER_MID_CODE = 1;
    public static final int SIGNAL_POWER_LOW_CODE = 2;
    
    //- * WIFI -//
    private boolean wifiStatus;
    private boolean guestWifiStatus;
    private String wifiSsid;
    private String guestWifiSsid;
    private String wifiKey;
    private String guestWifiKey;
    private String wifiBand;
    private String guestWifiBand;
    private String guestWifiBeaconType;
    private String guestWifiBasicEncryptMode;
    
    //- * Common/separate SSID 2.5/5Ghz -//
    private boolean useCommonSsid;
    /**
     * The per-band names and the common name are stored side by side. Setting one leaves the
     * others and useCommonSsid untouched.
     */
    private String wifiSSIDSeparate_5GHz;
    private String wifiSSIDSeparate2_4GHz;
    private String wifiSSIDCommon;

    //- * WIFI 5Ghz - //
    private boolean wifiVox2_5_5GHzStatus;
    private boolean guestWifiVox2_5_5GHzStatus;
    private String wifiVox2_5_5GHzSsid;
    private String guestWifiVox2_5_5GHzSsid;
    private String wifiVox2_5_5GHzKey;
    private String guestWifiVox2_5_5GHzKey;
    private String wifiVox2_5_5GHzBand;
    private String guestWifiVox2_5_5GHzBand;

    private String guestWifiVox2_5_5GHzBeaconType;
    private String guestWifiVox2_5_5GHzBasicEncryptMode;    
    
    //- * WIFI CHANNEL LISTS -//
    private String wifiChannels;
    /**
     * Channel lists are kept as single unparsed strings, unlike the int channel fields below.
     */
    private String wifiVox2_5_5GHzChannels;

    //- * WIFI CHANNELS -//
    private int wifiChannel;
    private int guestWifiChannel;
    private int wifiVox2_5_5GHzChannel;
    private int guestWifiVox2_5_5GHzChannel;

    //- * WIFI ASSOCIATIONS -//
    private int wifiTotalAssociations;
    private int guestWifiTotalAssociations;
    private int wifiVox2_5_5GHzTotalAssociations;
    private int guestVox2_5_5GHzWifiTotalAssociations;

    private boolean wifiAutoChannel;
    private boolean wifiVox2_5_5GHzAutoChannel;
    private boolean guestWifiVox2_5_5GHzAutoChannel;
   
    //- * VIK -//
    private boolean vikPlugged;
    private String vikConnectionType;

    //- * WIFI SIGNAL POWER -//
    private int wifiSignalPower = -1;
    /**
     * Stays at the int default 0, which equals SIGNAL_POWER_HIGH_CODE, until one of the two signal
     * setters runs, while wifiSignalPower starts at -1.
     */
    private int wifiSignalPowerCode;
    
    //- * IPTV -//
    private int ipTvServiceStatus = 0;

    //- * WIFI BUTTONs status (on/off) -//
    private boolean wiFiButtonToggleStatus = true;
    
    //- * Others -//
    private boolean stateFlag;
    private boolean dataServiceAvailable = false;
	private boolean voiceServiceAvailable = false;
	private boolean callForwardingState = false;
	private boolean callWaiting = false;
	private int dataServiceState = 0;
	private int voiceServiceState = 0;
    private int forwardingServiceState = 0;
    private int missedCallNotificationState = 0;
    /**
     * These start as empty strings, but their setters turn an empty or null argument into null.
     * After any setter call each holds either null or a non-empty string.
     */
    private String directoryNumber = "";
    private String lineStatus = "";
    private String directoryNumber2 = "";
    private String line2Status = "";
    private String forwardingNumber = "";
    private String missedCallNotificationNumber = "";
	/**
	 * Starts null rather than empty, and setAlarms stores its argument as given, null included.
	 */
	private String alarms = null;
    private boolean showAdslIntoMap = false;
    private boolean fonhotspotStatus = false;

	public String getVikConnectionType() {
		return vikConnectionType;
	}

	public void setVikConnectionType(String vikConnectionType) {
		this.vikConnectionType = vikConnectionType;
	}


	public int getWifiVox2_5_5GHzChannel() {
		return wifiVox2_5_5GHzChannel;
	}

	public void setWifiVox2_5_5GHzChannel(int wifiVox2_5_5GHzChannel) {
		this.wifiVox2_5_5GHzChannel = wifiVox2_5_5GHzChannel;
	}

	public int getGuestWifiVox2_5_5GHzChannel() {
		return guestWifiVox2_5_5GHzChannel;
	}

	public void setGuestWifiVox2_5_5GHzChannel(int guestWifiVox2_5_5GHzChannel) {
		this.guestWifiVox2_5_5GHzChannel = guestWifiVox2_5_5GHzChannel;
	}

	public int getWifiVox2_5_5GHzTotalAssociations() {
		return wifiVox2_5_5GHzTotalAssociations;
	}

	public void setWifiVox2_5_5GHzTotalAssociations(int wifiVox2_5_5GHzTotalAssociations) {
		this.wifiVox2_5_5GHzTotalAssociations = wifiVox2_5_5GHzTotalAssociations;
	}

	public int getGuestVox2_5_5GHzWifiTotalAssociations() {
		return guestVox2_5_5GHzWifiTotalAssociations;
	}

	public void setGuestVox2_5_5GHzWifiTotalAssociations(int guestVox2_5_5GHzWifiTotalAssociations) {
		this.guestVox2_5_5GHzWifiTotalAssociations = guestVox2_5_5GHzWifiTotalAssociations;
	}

    public void setWifiVox2_5_5GHzStatus(boolean wifiVox2_5_5GHzStatus)
    {
        this.wifiVox2_5_5GHzStatus = wifiVox2_5_5GHzStatus;
    }

    public void setGuestWifiVox2_5_5GHzStatus(boolean guestWifiVox2_5_5GHzStatus)
    {
        this.guestWifiVox2_5_5GHzStatus = guestWifiVox2_5_5GHzStatus;
    }

    public boolean isWifiVox2_5_5GHzAutoChannel()
    {
        return wifiVox2_5_5GHzAutoChannel;
    }

    public void setWifiVox2_5_5GHzAutoChannel(boolean wifiVox2_5_5GHzAutoChannel)
    {
        this.wifiVox2_5_5GHzAutoChannel = wifiVox2_5_5GHzAutoChannel;
    }

    public void setGuestWifiVox2_5_5GHzAutoChannel(boolean guestWifiVox2_5_5GHzAutoChannel)
    {
        this.guestWifiVox2_5_5GHzAutoChannel = guestWifiVox2_5_5GHzAutoChannel;
    }

    public String getWifiVox2_5_5GHzSsid()
    {
        return wifiVox2_5_5GHzSsid;
    }

    public void setWifiVox2_5_5GHzSsid(String wifiVox2_5_5GHzSsid)
    {
        this.wifiVox2_5_5GHzSsid = wifiVox2_5_5GHzSsid;
    }

    public String getGuestWifiVox2_5_5GHzSsid()
    {
        return guestWifiVox2_5_5GHzSsid;
    }

    public void setGuestWifiVox2_5_5GHzSsid(String guestWifiVox2_5_5GHzSsid)
    {
        this.guestWifiVox2_5_5GHzSsid = guestWifiVox2_5_5GHzSsid;
    }

    public String getWifiVox2_5_5GHzKey()
    {
        return wifiVox2_5_5GHzKey;
    }

    public void setWifiVox2_5_5GHzKey(String wifiVox2_5_5GHzKey)
    {
        this.wifiVox2_5_5GHzKey = wifiVox2_5_5GHzKey;
    }

    public String getGuestWifiVox2_5_5GHzKey()
    {
        return guestWifiVox2_5_5GHzKey;
    }

    public void setGuestWifiVox2_5_5GHzKey(String guestWifiVox2_5_5GHzKey)
    {
        this.guestWifiVox2_5_5GHzKey = guestWifiVox2_5_5GHzKey;
    }

    public String getWifiVox2_5_5GHzBand()
    {
        return wifiVox2_5_5GHzBand;
    }

    public void setWifiVox2_5_5GHzBand(String wifiVox2_5_5GHzBand)
    {
        this.wifiVox2_5_5GHzBand = wifiVox2_5_5GHzBand;
    }

    public String getGuestWifiVox2_5_5GHzBand()
    {
        return guestWifiVox2_5_5GHzBand;
    }

    public void setGuestWifiVox2_5_5GHzBand(String guestWifiVox2_5_5GHzBand)
    {
        this.guestWifiVox2_5_5GHzBand = guestWifiVox2_5_5GHzBand;
    }

    public String getGuestWifiBeaconType()
    {
        return guestWifiBeaconType;
    }

    public void setGuestWifiBeaconType(String guestWifiBeaconType)
    {
        this.guestWifiBeaconType = guestWifiBeaconType;
    }

    public String getGuestWifiBasicEncryptMode()
    {
        return guestWifiBasicEncryptMode;
    }

    public void setGuestWifiBasicEncryptMode(String guestWifiBasicEncryptMode)
    {
        this.guestWifiBasicEncryptMode = guestWifiBasicEncryptMode;
    }

    public String getGuestWifiVox2_5_5GHzBeaconType()
    {
        return guestWifiVox2_5_5GHzBeaconType;
    }

    public void setGuestWifiVox2_5_5GHzBeaconType(String guestWifiVox2_5_5GHzBeaconType)
    {
        this.guestWifiVox2_5_5GHzBeaconType = guestWifiVox2_5_5GHzBeaconType;
    }

    public String getGuestWifiVox2_5_5GHzBasicEncryptMode()
    {
        return guestWifiVox2_5_5GHzBasicEncryptMode;
    }

    public void setGuestWifiVox2_5_5GHzBasicEncryptMode(String guestWifiVox2_5_5GHzBasicEncryptMode)
    {
        this.guestWifiVox2_5_5GHzBasicEncryptMode = guestWifiVox2_5_5GHzBasicEncryptMode;
    }

    public boolean isUseCommonSsid()
    {
        return useCommonSsid;
    }

    /**
     * Only the flag changes; none of the SSID strings is rewritten.
     */
    public void setUseCommonSSID(boolean value)
    {
        this.useCommonSsid = value;
    }

    public String getWifiSSIDSeparate_5GHz()
    {
        return wifiSSIDSeparate_5GHz;
    }

    public void setWifiSSIDSeparate_5GHz(String wifiSSIDSeparate_5GHz)
    {
        this.wifiSSIDSeparate_5GHz = wifiSSIDSeparate_5GHz;
    }

    public String getWifiSSIDSeparate2_4GHz()
    {
        return wifiSSIDSeparate2_4GHz;
    }

    public void setWifiSSIDSeparate2_4GHz(String wifiSSIDSeparate2_4GHz)
    {
        this.wifiSSIDSeparate2_4GHz = wifiSSIDSeparate2_4GHz;
    }

    public String getWifiSSIDCommon()
    {
        return wifiSSIDCommon;
    }

    public void setWifiSSIDCommon(String wifiSSIDCommon)
    {
        this.wifiSSIDCommon = wifiSSIDCommon;
    }

    public String getAlarms()
    {
        return alarms;
    }

    public void setAlarms(String alarms)
    {
        this.alarms = alarms;
    }

    /**
     * Accepts only 0 to 6 inclusive. A value such as 7 or -1 is reported through SahLog.e, and
     * dataServiceState keeps its previous value, which starts at 0.
     */
    public void setDataServiceState(int dataServiceState)
    {
        if(dataServiceState>=0 && dataServiceState<=6)
        {
            this.dataServiceState = dataServiceState;
        }
        else
        {
            SahLog.e(VoxSettings.class.getSimpleName(), "trying to set dataServiceState to an unsopported value");
        }
    }

    public void setShowAdslIntoMap(boolean showAdslIntoMap)
    {
        this.showAdslIntoMap = showAdslIntoMap;
    }

    public boolean isShowAdslIntoMap()
    {
        return showAdslIntoMap;
    }

    /**
     * Same 0 to 6 rule as setDataServiceState: an out-of-range value is logged and leaves
     * voiceServiceState unchanged.
     */
    public void setVoiceServiceState(int voiceServiceState)
    {
        if(voiceServiceState>=0 && voiceServiceState<=6)
        {
            this.voiceServiceState = voiceServiceState;
        }
        else
        {
            SahLog.e(VoxSettings.class.getSimpleName(), "trying to set voiceServiceState to an unsopported value");
        }
    }

    /**
     * Accepts 0 to 6 like the other service states, but drops an out-of-range value silently,
     * without logging.
     */
    public void setForwardingServiceState(int forwardingServiceState)
    {
        if (forwardingServiceState >= 0 && forwardingServiceState <=6  )
        {
            this.forwardingServiceState = forwardingServiceState;
        }   
    }
    
    /**
     * Only 0, 1 or 2 is stored. Any other value is ignored without logging, and the previous state
     * remains.
     */
    public void setMissedCallNotificationState(int m_missedCallNotificationState)
    {
    	if (m_missedCallNotificationState >= 0 && m_missedCallNotificationState <=2 )
        {
    		missedCallNotificationState = m_missedCallNotificationState;
        }
    }

    /**
     * Turns the empty string into null, so getDirectoryNumber returns null both for an absent
     * number and for a cleared one. A non-empty value is stored unchanged.
     */
    public void setDirectoryNumber(String directoryNumber)
    {
        if(directoryNumber==null || directoryNumber.length()==0)
        {
            this.directoryNumber = null;
        }
        else
        {
            this.directoryNumber = directoryNumber;
        }
    }

    /**
     * Same null-for-empty rule as setDirectoryNumber, also used by the second-line and forwarding
     * setters below.
     */
    public void setLineStatus(String lineStatus)
    {
        if(lineStatus==null || lineStatus.length()==0)
        {
            this.lineStatus = null;
        }
        else
        {
            this.lineStatus = lineStatus;
        }
    }

    public void setDirectoryNumber2(String directoryNumber)
    {
        if(directoryNumber==null || directoryNumber.length()==0)
        {
            this.directoryNumber2 = null;
        }
        else
        {
            this.directoryNumber2 = directoryNumber;
        }
    }

    public void setLine2Status(String lineStatus)
    {
        if(lineStatus==null || lineStatus.length()==0)
        {
            this.line2Status = null;
        }
        else
        {
            this.line2Status = lineStatus;
        }
    }

	public void setForwardingNumber(String forwardingNumber)
	{
        if(forwardingNumber==null || forwardingNumber.length()==0)
        {
        	this.forwardingNumber = null;
        }
        else
        {
            this.forwardingNumber = forwardingNumber;
        }
	}
    
    /**
     * Gives the same result as the other number setters by another route. On a null argument,
     * length() throws NullPointerException, which the catch turns into null, and an empty string
     * also gives null.
     */
    public void setMissedCallNotificationNumber(String m_missedCallNotificationNumber)
    {
    	try
    	{
    		missedCallNotificationNumber = (m_missedCallNotificationNumber.length() <= 0) ? null : m_missedCallNotificationNumber;
    	}
    	catch(NullPointerException e)
    	{
    		missedCallNotificationNumber = null;
    	}
    	
    }

    public void setFonhotspotStatus(boolean fonhotspotButtonStatus)
    {
        fonhotspotStatus = fonhotspotButtonStatus;
    }
    
    public boolean getFonhotspotStatus()
    {
        return fonhotspotStatus;
    }

	public void setCallForwardingState(boolean callForwardingState)
	{
		this.callForwardingState = callForwardingState;
	}
	
	public void setmCallWaiting(boolean callWaiting)
	{
		this.callWaiting = callWaiting;
	}
	
    public void setWifiStatus(boolean wifiStatus)
    {
        this.wifiStatus = wifiStatus;
    }
	
    public void setGuestWifiStatus(boolean guestWifiStatus)
    {
        this.guestWifiStatus = guestWifiStatus;
    }

    public void setWifiChannel(int channel)
    {
        this.wifiChannel = channel;
    }

    public void setGuestWifiChannel(int channel)
    {
        this.guestWifiChannel = channel;
    }

    public void setWifiSsid(String wifiSsid)
    {
        this.wifiSsid = wifiSsid;
    }
    
    public void setGuestWifiSsid(String guestWifiSsid)
    {
        this.guestWifiSsid = guestWifiSsid;
    }

    public void setWifiTotalAssociations(int associations)
    {
        this.wifiTotalAssociations = associations;
    }

    public void setGuestWifiTotalAssociations(int associations)
    {
        guestWifiTotalAssociations = associations;
    }
    
    public void setWifiKey(String key)
    {
        this.wifiKey = key;
    }

    public void setGuestWifiKey(String key)
    {
        this.guestWifiKey = key;
    }

    public void setWifiBand(String wifiBand)
    {
        this.wifiBand = wifiBand;
    }

    public void setGuestWifiBand(String guestWifiBand)
    {
        this.guestWifiBand = guestWifiBand;
    }
    
    public void setWifiAutoChannel(boolean autoChannel)
    {
        this.wifiAutoChannel = autoChannel;
    }
    
    /* For keeping the list of channels */
    public String getWifiChannels()
    {
        return wifiChannels;
    }

    public void setWifiChannels(String wifiChannels)
    {
        this.wifiChannels = wifiChannels;
    }

    public String getWifiVox2_5_5GHzChannels()
    {
        return wifiVox2_5_5GHzChannels;
    }

    public void setWifiVox2_5_5GHzChannels(String wifiVox2_5_5GHzChannels)
    {
        this.wifiVox2_5_5GHzChannels = wifiVox2_5_5GHzChannels;
    }
    
    /* Others */
    public void setStateFlag(boolean stateFlag)
    {
	this.stateFlag = stateFlag;
    }
    
    /**
     * Derives the code from the percentage. Zero or below sets both fields to
     * SIGNAL_POWER_OUTRANGE and returns at once, and anything above 100 is cut to 100. After that,
     * below 40 gives the low code, 40 to 69 the mid code, and 70 and up the high code. For
     * example, 39 gives 2, 40 gives 1, and 150 is stored as 100 with code 0.
     */
    public void setWifiSignalPower(int signalPower)
    {
        if (signalPower<=0)
        {
            wifiSignalPower = SIGNAL_POWER_OUTRANGE;
            wifiSignalPowerCode = SIGNAL_POWER_OUTRANGE;
            return;
        }
        else if (signalPower>100)
        {
            signalPower = 100;
        }
        
        wifiSignalPower = signalPower;
        
        if(wifiSignalPower>0 && wifiSignalPower < SIGNAL_POWER_LOW)
        {
            wifiSignalPowerCode = SIGNAL_POWER_LOW_CODE;
        }
        else if(wifiSignalPower>=SIGNAL_POWER_LOW && wifiSignalPower < SIGNAL_POWER_HIGH)
        {
            wifiSignalPowerCode = SIGNAL_POWER_MID_CODE;
        }
        else
        {
            wifiSignalPowerCode = SIGNAL_POWER_HIGH_CODE;
        }
    }

    /**
     * Works in the other direction. A code from 0 to 2 is stored, and the percentage becomes the
     * fixed value from signalCodeToPercent, so any measured percentage is replaced; any other code
     * sets both fields to SIGNAL_POWER_OUTRANGE. Each fixed value lands back in its own band: code
     * 1 gives 60, which setWifiSignalPower would map back to code 1.
     */
    public void setWifiSignalPowerCode(int signalPowerCode)
    {
        if(signalPowerCode<SIGNAL_POWER_HIGH_CODE || signalPowerCode>SIGNAL_POWER_LOW_CODE)
        {
            wifiSignalPowerCode = SIGNAL_POWER_OUTRANGE;
            wifiSignalPower = SIGNAL_POWER_OUTRANGE;
            return;
        }
        
        wifiSignalPowerCode = signalPowerCode;
        wifiSignalPower =  signalCodeToPercent(wifiSignalPowerCode);
    }

    /**
     * Stores any int unchecked, unlike the ranged service state setters.
     */
    public void setmIpTvServiceStatus(int ipTvServiceStatus)
    {
        this.ipTvServiceStatus = ipTvServiceStatus;
    }
    
	public void setDataServiceAvailable(boolean dataServiceAvailable) {
		this.dataServiceAvailable = dataServiceAvailable;
	}

	public void setVoiceServiceAvailable(boolean voiceServiceAvailable) {
		this.voiceServiceAvailable = voiceServiceAvailable;
	}
    
    /* Utilities */
    public static int signalCodeToPercent(int powerCode)
    {
        // Maps each code to a percentage inside the band setWifiSignalPower uses for it: 0 to 100,
        // 1 to 60, 2 to 30. Any other code leaves the initial -1, which equals
        // SIGNAL_POWER_OUTRANGE.
        int percentage = -1;
        switch (powerCode)
        {
            case SIGNAL_POWER_HIGH_CODE:
                percentage = 100;
                break;
            case SIGNAL_POWER_MID_CODE:
                percentage = 60;
                break;
            case SIGNAL_POWER_LOW_CODE:
                percentage = 30;
                break;
        }
        return percentage;
    }
	
    /* Getters */
		
	public int getDataServiceState() {
		return dataServiceState;
	}

	public String getDirectoryNumber() {
		return directoryNumber;
	}

	public String getLineStatus() {
		return lineStatus;
	}

    public String getDirectoryNumber2() {
        return directoryNumber2;
    }

    public String getLine2Status() {
        return line2Status;
    }

	public String getForwardingNumber() {
		return forwardingNumber;
	}
	
	public String getMissedCallNotificationNumber() {
		return missedCallNotificationNumber;
	}

	public int getVoiceServiceState() {
		return voiceServiceState;
	}

	public int getForwardingServiceState() {
		return forwardingServiceState;
	}

	public boolean isCallForwardingState() {
		return callForwardingState;
	}

	/**
	 * Reads the same field as isCallForwardingState, so both report the flag set by
	 * setCallForwardingState.
	 */
	public boolean isForwardingEnabled() {
		return isCallForwardingState();
	}
	
	public boolean isCallWaiting() {
		return callWaiting;
	}

	public int getMissedCallNotificationState() {
		return missedCallNotificationState;
	}

	public int getWifiSignalPower() {
		return wifiSignalPower;
	}

	public int getWifiSignalPowerCode() {
		return wifiSignalPowerCode;
	}

    public boolean getWifiStatus()
    {
        return wifiStatus;
    }

	public boolean getGuestWifiStatus()
    {
        return guestWifiStatus;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public int getGuestWifiChannel() {
        return guestWifiChannel;
    }

    public String getWifiSsid() 
    {
        return wifiSsid;
    }
    
    public String getGuestWifiSsid() 
    {
        return guestWifiSsid;
    }

    public int getWifiTotalAssociations() {
        return wifiTotalAssociations;
    }

    public int getGuestWifiTotalAssociations() {
        return guestWifiTotalAssociations;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    public String getGuestWifiKey()
    {
        return guestWifiKey;
    }

    public String getWifiBand()
    {
        return wifiBand;
    }

    public String getGuestWifiBand()
    {
        return guestWifiBand;
    }

    public boolean getWifiAutoChannel()
    {
	return wifiAutoChannel;
    }

	public int getmIpTvServiceStatus() {
		return ipTvServiceStatus;
	}

	public boolean isDataServiceAvailable() {
		return dataServiceAvailable;
	}

	public boolean isVoiceServiceAvailable() {
		return voiceServiceAvailable;
	}
	
	public boolean isVikPlugged() {
		return vikPlugged;
	}

	public void setVikPlugged(boolean vikPlugged) {
		this.vikPlugged = vikPlugged;
	}
	
    /**
     * Defaults to true until setWiFiButtonToggleStatus runs, while every other boolean flag in
     * this class starts false.
     */
    public boolean getWiFiButtonToggleStatus()
    {
        return wiFiButtonToggleStatus;
    }
    
    public void setWiFiButtonToggleStatus(boolean wiFiButtonToggleStatus)
    {
        this.wiFiButtonToggleStatus = wiFiButtonToggleStatus;
    }
}
