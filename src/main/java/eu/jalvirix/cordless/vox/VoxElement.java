/*
 * Holds the stored details of one Vox: model, SSID, link account, DNS alias, TOC string, serial
 * number, preferred/Fon/safe-network flags, WAN port and SIP device. model starts at -1, wanPort
 * starts non-null, and the other strings and sipDevice start null.
 */
package eu.jalvirix.cordless.vox;

public class VoxElement
{
	private int model;
	private String ssid;
	private String linkAccount;
	private String dnsAlias;
	private String toc;
	/**
	 * VoxElementList matches elements by calling equals on this value, so an element kept in that
	 * list needs a non-null serial number.
	 */
	private String serialNumber;
	/**
	 * VoxElementList.selectPreferredVox sets this flag on the elements whose serial number matches
	 * and clears it on all others.
	 */
	private boolean isPreferredVox;
	private boolean isFonAvailable;
	private boolean isSafeNetworkEnabled;
	private String wanPort;
	private SipDevice sipDevice;
	
	public VoxElement()
	{
		model = -1;
		ssid = null;
		linkAccount = null;
		dnsAlias = null;
		toc = null;
		serialNumber = null;
		isPreferredVox = false;
		isFonAvailable = false;
		isSafeNetworkEnabled = false;
		wanPort = "";
		sipDevice = null;
	}

	public int getModel()
	{
		return model;
	}

	public void setModel(int model)
	{
		this.model = model;
	}

	public String getSSID()
	{
		return ssid;
	}

	public void setSSID(String ssid)
	{
		this.ssid = ssid;
	}

	public String getLinkAccount()
	{
		return linkAccount;
	}

	public void setLinkAccount(String linkAccount)
	{
		this.linkAccount = linkAccount;
	}

	public String getDnsAlias()
	{
		return dnsAlias;
	}

	public void setDnsAlias(String dnsAlias)
	{
		this.dnsAlias = dnsAlias;
	}

	public String getTOC()
	{
		return toc;
	}

	public void setTOC(String toc)
	{
		this.toc = toc;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public boolean getIsPreferredVox()
	{
		return isPreferredVox;
	}

	public void setIsPreferredVox(boolean isPreferredVox)
	{
		this.isPreferredVox = isPreferredVox;
	}

	public boolean getIsFonAvailable()
	{
		return isFonAvailable;
	}

	public void setIsFonAvailable(boolean isFonAvailable)
	{
		this.isFonAvailable = isFonAvailable;
	}

	public boolean getIsSafeNetworkEnabled()
	{
		return isSafeNetworkEnabled;
	}

	public void setIsSafeNetworkEnabled(boolean isSafeNetworkEnabled)
	{
		this.isSafeNetworkEnabled = isSafeNetworkEnabled;
	}

	public String getWanPort()
	{
		return wanPort;
	}

	public void setWanPort(String wanPort)
	{
		this.wanPort = wanPort;
	}

	public SipDevice getSipDevice()
	{
		return sipDevice;
	}

	public void setSipDevice(SipDevice sipDevice)
	{
		this.sipDevice = sipDevice;
	} 
}
