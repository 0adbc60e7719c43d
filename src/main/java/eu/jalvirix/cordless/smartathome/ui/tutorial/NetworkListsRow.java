/*
 * Plain holder for one network's SSID, BSSID, signal value and secured flag, used as the row type
 * of NetworkInfoAdapter. The constructor and setters store values without any checks.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

public class NetworkListsRow
{
	private String ssid;
	private boolean secured;
	private String bssid;
	private int signal;

	public NetworkListsRow()
	{

	}
	
	/**
	 * The parameter order differs from the field order: signal comes before secured, and the BSSID
	 * comes last.
	 */
	public NetworkListsRow(String ssid, int signal, boolean secured, String bssid)
	{
		this.ssid = ssid;
		this.signal = signal;
		this.secured = secured;
		this.bssid = bssid;
	}

	public String getSsid()
	{
		return ssid;
	}
	
	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}
	
	public boolean isSecured()
	{
		return secured;
	}
	
	public void setSecured(boolean secured)
	{
		this.secured = secured;
	}
	
	public int getSignal()
	{
		return signal;
	}
	
	public void setSignal(int signal)
	{
		this.signal = signal;
	}
	
	public String getBssid()
	{
		return bssid;
	}
	
	public void setBssid(String bssid)
	{
		this.bssid = bssid;
	}

}
