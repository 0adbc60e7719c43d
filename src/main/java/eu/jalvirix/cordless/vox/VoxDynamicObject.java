/*
 * Keeps one shared, lazily created snapshot of a Vox device's configuration. It holds integer
 * codes that the setters parse from strings, feature flags, error details, and lists of trunks,
 * extensions, WAN IP connections, PPP connections and WLANs, filled through the add methods. The
 * lookup getters scan a list for the first entry matching two codes and, when none matches, return
 * a newly built placeholder that is not added to the list. clearInstance empties the lists and
 * resets only opco and model, and destroyInstance also drops the shared instance so the next
 * getInstance call builds a new one.
 */
package eu.jalvirix.cordless.vox;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;

public class VoxDynamicObject
{
	/**
	 * Returned by getInstance. It is null until first requested or after destroyInstance, and
	 * setInstance can replace it wholesale.
	 */
	private static VoxDynamicObject instance = null;

	/**
	 * Codes set from strings by the matching setters, e.g. setOpco("VF_ES") stores 5. market and
	 * wanMode are not assigned in the constructor, so they read 0 until their setters run.
	 */
	private int opco;
	private int market;
	private int model;
	private int edition;
	private int wanMode;
	private boolean parentalControl;
	private boolean routedLan;
	private boolean dynamicTrunkPhoneMap;
	private int voicemail;
	private int callForwarding;
	private int numberOfUnheardVoicemailMsg;
	private boolean sipProxy;
	private boolean faxToEmail;
	private boolean ringingSchedule;
	private boolean wakeupCall;
	private boolean iptv;
	private String errorMessage;
	private String errorType;
	private int errorCode;
	
	/**
	 * Except wlanList, which starts as an empty list, these lists stay null until the first add
	 * call creates them, so their getters can return null.
	 */
	private ArrayList<VoxTrunkObject> trunkList;
	private ArrayList<VoxExtensionObject> extensionList;
	private ArrayList<VoxWanIpConnectionObject> wanIpConnectionList;
	private ArrayList<VoxWanPppConnectionObject> wanPppConnectionList;
	private ArrayList<VoxWlanObject> wlanList;
	
	/**
	 * Private, so instances come only from getInstance. opco and model start at 3, the same values
	 * clearInstance restores.
	 */
	private VoxDynamicObject()
	{
		SahLog.debug("VoxDynamicObject", "VoxDynamicObject");
		errorMessage = "";
		errorType = "";
		errorCode = 0;
		opco = 3;
		model = 3;
		edition = 3;
		parentalControl = false;
		routedLan = false;
		dynamicTrunkPhoneMap = false;
		voicemail = 0;
		callForwarding = 0;
		numberOfUnheardVoicemailMsg = 0;
		sipProxy = false;
		faxToEmail = false;
		ringingSchedule = false;
		wakeupCall = false;
		iptv = false;
		
		trunkList = null;
		extensionList = null;
		wanIpConnectionList = null;
		wanPppConnectionList = null;
		wlanList = new ArrayList<VoxWlanObject>();
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards until
	 * destroyInstance or setInstance replaces it.
	 */
	public static VoxDynamicObject getInstance()
	{
		if (instance == null)
		{
			instance = new VoxDynamicObject();
		}
		
		return instance;
	}
	
	public static void setInstance(VoxDynamicObject newInstance)
	{
		instance = newInstance;
	}

	/**
	 * The lists are emptied before the static reference is nulled, so code still holding this
	 * object sees empty lists.
	 */
	public void destroyInstance()
	{
		SahLog.debug("VoxDynamicObject", "destroying TOC instance");
		clearInstance();
		instance = null;
	}
	
	/**
	 * Same effect as clearInstance. The shared instance stays in place.
	 */
	public void reset()
	{
		clearInstance();
	}

	/**
	 * Existing lists are emptied, not dropped, so later add calls append to them. Flags, error
	 * fields, market, edition, wanMode, voicemail and callForwarding keep their values.
	 */
	public void clearInstance()
	{
		SahLog.debug("VoxDynamicObject", "clearing TOC instance");
		opco = 3;
		model = 3;
		if (trunkList != null)
			trunkList.clear();
		
		if (extensionList != null)
			extensionList.clear();
		
		if (wanIpConnectionList != null)
			wanIpConnectionList.clear();

		if (wanPppConnectionList != null)
			wanPppConnectionList.clear();
		
		if (wlanList != null)
			wlanList.clear();
	}
	
	public int getOpco()
	{
		return opco;
	}

	public int getMarket()
	{
		return market;
	}
	
	public int getModel()
	{
		return model;
	}

	public int getEdition()
	{
		return edition;
	}

	public int getWanMode()
	{
		return wanMode;
	}

	public int getVoicemail()
	{
		return voicemail;
	}

	public int getCallForwarding()
	{
		return callForwarding;
	}

	public int getNumberOfUnheardVoicemailMsg()
	{
		return numberOfUnheardVoicemailMsg;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getErrorType()
	{
		return errorType;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * The list getters return the stored list itself, so a caller's changes to it change this
	 * object's state.
	 */
	public ArrayList<VoxTrunkObject> getTrunkList()
	{
		return trunkList;
	}
	
	public ArrayList<VoxExtensionObject> getExtensionList()
	{
		return extensionList;
	}

	public ArrayList<VoxWanIpConnectionObject> getWanIpConnectionList()
	{
		return wanIpConnectionList;
	}
	
	public ArrayList<VoxWanPppConnectionObject> getWanPppConnectionList()
	{
		return wanPppConnectionList;
	}

	public ArrayList<VoxWlanObject> getWlanList()
	{
		return wlanList;
	}
	
	/**
	 * Returns the first WLAN with type 1 and frequency band 1. The fallback here uses the
	 * no-argument constructor, while the other three WLAN lookups pass two numbers equal to their
	 * own filter values.
	 */
	public VoxWlanObject getWiFiHome2_4Ghz()
	{
		VoxWlanObject voxObject = null;
		
		if (wlanList != null)
		{
			for (VoxWlanObject wifiObject: wlanList)
			{
				if (wifiObject.getType() == 1 && wifiObject.getFrequencyBand() == 1)
				{
					voxObject = wifiObject;
					break;
				}
			}
		}
		
		// if the requested wlan was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWlanObject();
		}
		
		return voxObject;
	}
	
	/**
	 * Same scan, for type 1 and band 2.
	 */
	public VoxWlanObject getWiFiHome_5Ghz()
	{
		VoxWlanObject voxObject = null;
		
		if (wlanList != null)
		{
			for (VoxWlanObject wifiObject: wlanList)
			{
				if (wifiObject.getType() == 1 && wifiObject.getFrequencyBand() == 2)
				{
					voxObject = wifiObject;
					break;
				}
			}
		}
		
		// if the requested wlan was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWlanObject(1, 2);
		}
		
		return voxObject;
	}

	/**
	 * Same scan, for type 2 and band 1.
	 */
	public VoxWlanObject getWiFiGuest2_4Ghz()
	{
		VoxWlanObject voxObject = null;
		
		if (wlanList != null)
		{
			for (VoxWlanObject wifiObject: wlanList)
			{
				if (wifiObject.getType() == 2 && wifiObject.getFrequencyBand() == 1)
				{
					voxObject = wifiObject;
					break;
				}
			}
		}
		
		// if the requested wlan was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWlanObject(2, 1);
		}
		
		return voxObject;
	}
	
	/**
	 * Same scan, for type 2 and band 2.
	 */
	public VoxWlanObject getWiFiGuest_5Ghz()
	{
		VoxWlanObject voxObject = null;
		
		if (wlanList != null)
		{
			for (VoxWlanObject wifiObject: wlanList)
			{
				if (wifiObject.getType() == 2 && wifiObject.getFrequencyBand() == 2)
				{
					voxObject = wifiObject;
					break;
				}
			}
		}
		
		// if the requested wlan was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWlanObject(2, 2);
		}
		
		return voxObject;
	}
	
	/**
	 * Returns the first IP connection with underlying protocol 1 and network type 1. Every WAN
	 * lookup builds its placeholder from the same two codes with the network type first, e.g.
	 * getIpAdslVoiceObj filters protocol 1 and network type 2, then falls back to (2, 1).
	 */
	public VoxWanIpConnectionObject getIpAdslDataObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 1 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(1, 1);
		}
		
		return voxObject;
	}
	
	public VoxWanIpConnectionObject getIpAdslVoiceObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 1 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(2, 1);
		}
		
		return voxObject;
	}
	
	/**
	 * Same lookup as the IP variant, but over wanPppConnectionList.
	 */
	public VoxWanPppConnectionObject getPppAdslDataObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 1 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(1, 1);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppAdslVoiceObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 1 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(2, 1);
		}
		
		return voxObject;
	}
	
	/**
	 * The VDSL lookups use protocol 2, the Fibra lookups 3 and the Vik lookups 5. Vik has only the
	 * network type 1 variants.
	 */
	public VoxWanIpConnectionObject getIpVdslDataObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 2 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(1, 2);
		}
		
		return voxObject;
	}
	
	public VoxWanIpConnectionObject getIpVdslVoiceObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 2 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(2, 2);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppVdslDataObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 2 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(1, 2);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppVdslVoiceObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 2 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(2, 2);
		}
		
		return voxObject;
	}
	
	public VoxWanIpConnectionObject getIpFibraDataObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 3 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(1, 3);
		}
		
		return voxObject;
	}
	
	public VoxWanIpConnectionObject getIpFibraVoiceObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 3 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(2, 3);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppFibraDataObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 3 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(1, 3);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppFibraVoiceObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 3 && connObject.getNetworkType() == 2)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(2, 3);
		}
		
		return voxObject;
	}

	public VoxWanIpConnectionObject getIpVikDataObj()
	{
		VoxWanIpConnectionObject voxObject = null;
		
		if (wanIpConnectionList != null)
		{
			for (VoxWanIpConnectionObject connObject: wanIpConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 5 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanIpConnectionObject(1, 5);
		}
		
		return voxObject;
	}
	
	public VoxWanPppConnectionObject getPppVikDataObj()
	{
		VoxWanPppConnectionObject voxObject = null;
		
		if (wanPppConnectionList != null)
		{
			for (VoxWanPppConnectionObject connObject: wanPppConnectionList)
			{
				if (connObject.getUnderlyingProtocol() == 5 && connObject.getNetworkType() == 1)
				{
					voxObject = connObject;
					break;
				}
			}
		}
		
		// if the requested interface was not found, create a fake one
		if (voxObject == null)
		{
			voxObject = new VoxWanPppConnectionObject(1, 5);
		}
		
		return voxObject;
	}

	/**
	 * Creates the list on first use. There is no duplicate check, so adding the same trunk twice
	 * lists it twice.
	 */
	public void addTrunk(VoxTrunkObject newTrunk)
	{
		if (trunkList == null)
		{
			trunkList = new ArrayList<VoxTrunkObject>();
		}
		
		trunkList.add(newTrunk);
	}
	
	/**
	 * True only if some trunk has profileIdx 1, lineIdx 2, type 1, and is both active and
	 * provisioned.
	 */
	public boolean hasActiveTrunk()
	{
		boolean hasActiveTrunk = false;
		
		// Models below 3 skip the scan and return false. For example, setModel("VOX_1.5") stores
		// 2.
		if (getModel() >= 3)
		{
			try
			{
				if (trunkList != null)
				{
					// The loop does not stop at a match. Any one qualifying trunk makes the result
					// true.
					for (VoxTrunkObject trunk: trunkList)
					{
						if (trunk.getProfileIdx() == 1 && trunk.getLineIdx() == 2 && trunk.getType() == 1 && trunk.isActive() && trunk.isProvisioned())
						{
							hasActiveTrunk = true;
						}
					}
				}
			}
			catch (Exception ex)
			{
				// An exception from a trunk's getters is printed and the value found so far is
				// returned, so a match before the failing trunk still yields true.
				ex.printStackTrace();
			}
		}
		
		return  hasActiveTrunk;
	} 

	/**
	 * Same lazy creation and lack of duplicate check as addTrunk.
	 */
	public void addExtension(VoxExtensionObject newExtension)
	{
		if (extensionList == null)
		{
			extensionList = new ArrayList<VoxExtensionObject>();
		}
		
		extensionList.add(newExtension);
	}
	
	public void addWanIpConnection(VoxWanIpConnectionObject newConnection)
	{
		if (wanIpConnectionList == null)
		{
			wanIpConnectionList = new ArrayList<VoxWanIpConnectionObject>();
		}
		
		wanIpConnectionList.add(newConnection);
	}
	
	public void addWanPppConnection(VoxWanPppConnectionObject newConnection)
	{
		if (wanPppConnectionList == null)
		{
			wanPppConnectionList = new ArrayList<VoxWanPppConnectionObject>();
		}
		
		wanPppConnectionList.add(newConnection);
	}
	
	public void addWlan(VoxWlanObject newWlan)
	{
		if (wlanList == null)
		{
			wlanList = new ArrayList<VoxWlanObject>();
		}
		
		wlanList.add(newWlan);
	}
	
	/**
	 * Matching ignores case, so "vf_it" gives 1. An unrecognised string leaves opco unchanged, and
	 * a null argument throws NullPointerException because equalsIgnoreCase is called on it. The
	 * model, edition, wanMode, voicemail and callForwarding setters follow the same pattern.
	 */
	public void setOpco(String opco)
	{
		if (opco.equalsIgnoreCase("VF_DE"))
		{
			this.opco = 2;
		}
		else if (opco.equalsIgnoreCase("VF_IT")) 
		{
			this.opco = 1;
		}
		else if (opco.equalsIgnoreCase("VF_UK")) 
		{
			this.opco = 3;
		}
		else if (opco.equalsIgnoreCase("VF_ES"))
		{
			this.opco = 5;
		}
		else if (opco.equalsIgnoreCase("VF_NZ"))
		{
			this.opco = 4;
		}

	}
	
	/**
	 * Unlike the other string setters, any value other than CORPORATE (in any case) overwrites
	 * market with 0.
	 */
	public void setMarket(String market)
	{
		if (market.equalsIgnoreCase("CORPORATE"))
		{
			this.market = 1;
		}
		else
		{
			this.market = 0;
		}
		
	}

	/**
	 * Unrecognised strings leave model unchanged, and hasActiveTrunk depends on this value being
	 * at least 3.
	 */
	public void setModel(String model)
	{
		if (model.equalsIgnoreCase("VOX_1.5"))
		{
			this.model = 2;
		}
		else if (model.equalsIgnoreCase("VOX_2.5")) 
		{
			this.model = 3;
		}
	}
	
	/**
	 * Stores the code without any mapping, so any int is accepted, including values below 3.
	 */
	public void setModel(int model)
	{
		this.model = model;
	}


	public void setEdition(String edition)
	{
		if (edition.equalsIgnoreCase("ADSL"))
		{
			this.edition = 3;
		}
		else if (edition.equalsIgnoreCase("xDSL")) 
		{
			this.edition = 2;
		}
		else if (edition.equalsIgnoreCase("LTE")) 
		{
			this.edition = 1;
		}
	}
	
	/**
	 * The codes do not follow the order of the checks: FTTH maps to 5 and VDSL to 4.
	 */
	public void setWanMode(String wanMode)
	{
		if (wanMode.equalsIgnoreCase("ADSL"))
		{
			this.wanMode = 1;
		}
		else if (wanMode.equalsIgnoreCase("FTTC")) 
		{
			this.wanMode = 2;
		}
		else if (wanMode.equalsIgnoreCase("FTTH")) 
		{
			this.wanMode = 5;
		}
		else if (wanMode.equalsIgnoreCase("LTE")) 
		{
			this.wanMode = 3;
		}
		else if (wanMode.equalsIgnoreCase("VDSL")) 
		{
			this.wanMode = 4;
		}
	}
	
	public void setRoutedLan(boolean routedLan)
	{
		this.routedLan = routedLan;
	}

	public void setParentalControl(boolean parentalControl)
	{
		this.parentalControl = parentalControl;
	}

	public void setWakeupCall(boolean wakeupCall)
	{
		this.wakeupCall = wakeupCall;
	}
	
	public void setSipProxy(boolean sipProxy)
	{
		this.sipProxy = sipProxy;
	}

	public void setIptv(boolean iptv)
	{
		this.iptv = iptv;
	}
	
	/**
	 * The constructor and initAsVox25 set 0, which none of these strings produce, so 0 remains
	 * until a recognised string is given.
	 */
	public void setVoicemail(String voicemail)
	{
		if (voicemail.equalsIgnoreCase("remote"))
		{
			this.voicemail = 2;
		}
		else if (voicemail.equalsIgnoreCase("local")) 
		{
			this.voicemail = 1;
		}
		else if (voicemail.equalsIgnoreCase("no")) 
		{
			this.voicemail = 3;
		}
	}

	/**
	 * Uses the same three strings and codes as setVoicemail.
	 */
	public void setCallForwarding(String callForwarding)
	{
		if (callForwarding.equalsIgnoreCase("remote"))
		{
			this.callForwarding = 2;
		}
		else if (callForwarding.equalsIgnoreCase("local")) 
		{
			this.callForwarding = 1;
		}
		else if (callForwarding.equalsIgnoreCase("no")) 
		{
			this.callForwarding = 3;
		}
	}

	public void setDynamicTrunkPhoneMap(boolean dynamicTrunkPhoneMap)
	{
		this.dynamicTrunkPhoneMap = dynamicTrunkPhoneMap;
	}

	public void setFaxToEmail(boolean faxToEmail)
	{
		this.faxToEmail = faxToEmail;
	}

	public void setRingingSchedule(boolean ringingSchedule)
	{
		this.ringingSchedule = ringingSchedule;
	}

	public void setNumberOfUnheardVoicemailMsg(int numberOfUnheardVoicemailMsg)
	{
		this.numberOfUnheardVoicemailMsg = numberOfUnheardVoicemailMsg;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public void setErrorType(String errorType)
	{
		this.errorType = errorType;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	// fills the instance with a default Vox 2.5 configuration
	public void initAsVox25()
	{
		SahLog.debug("VoxDynamicObject", "initializing TOC as Vox 2.5");
		// Resets the same two codes as clearInstance, and also sets voicemail and callForwarding
		// to 0. Flags and error fields are untouched.
		model = 3;
		opco = 3;
		voicemail = 0;
		callForwarding = 0;
		
		// Entries are appended to whatever the lists already hold. Calling this twice without
		// clearInstance leaves duplicates, and the lookups return the first match.
		if (wlanList == null)
		{
			wlanList = new ArrayList<VoxWlanObject>();
		}
		VoxWlanObject wlan = new VoxWlanObject();
		wlanList.add(wlan);
		wlan = new VoxWlanObject(true);
		wlanList.add(wlan);
		wlan = new VoxWlanObject(true, 2, 1);
		wlanList.add(wlan);
		wlan = new VoxWlanObject(true, 2, 2);
		wlanList.add(wlan);
		
		if (wanPppConnectionList == null)
		{
			wanPppConnectionList = new ArrayList<VoxWanPppConnectionObject>();
		}
		VoxWanPppConnectionObject wan = new VoxWanPppConnectionObject(true, true, 1, 1);
		wanPppConnectionList.add(wan);
		wan = new VoxWanPppConnectionObject(true, true, 2, 1);
		wanPppConnectionList.add(wan);
		wan = new VoxWanPppConnectionObject(true, true, 1, 2);
		wanPppConnectionList.add(wan);
		wan = new VoxWanPppConnectionObject(true, true, 2, 2);
		wanPppConnectionList.add(wan);
	}
}
