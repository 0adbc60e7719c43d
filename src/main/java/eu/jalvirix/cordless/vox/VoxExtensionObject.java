/*
 * Records what kind of extension a device is, as one of the int type constants below, plus an
 * interface index; setType turns a case-insensitive name into a constant and getType reads it
 * back.
 */
package eu.jalvirix.cordless.vox;

public class VoxExtensionObject
{
	private int type = INTERNAL;
	private int interfaceIdx = 0;
	
	public static final int INTERNAL = 0;
	public static final int SIP = 1;
	public static final int ISDN = 2;
	public static final int FXS = 3;
	public static final int DECT = 4;

	public VoxExtensionObject()
	{
	
	}
	public int getInterfaceIdx()
	{
		return this.interfaceIdx;
	}
	public int getType()
	{
		return this.type;
	}
	/**
	 * A name other than the four matched here leaves the current type as it is, so a new object
	 * keeps INTERNAL.
	 */
	public void setType(String type)
	{
		if(type.equalsIgnoreCase("sip"))
		{
			this.type = SIP;
		}
		else if(type.equalsIgnoreCase("fxs"))
		{
			this.type = FXS;
		}else if(type.equalsIgnoreCase("isdn"))
		{
			this.type = ISDN;
		}else if(type.equalsIgnoreCase("dect"))
		{
			this.type = DECT;
		}
	}
	public void setInterfaceIdx(int interfaceIdx)
	{
		this.interfaceIdx = interfaceIdx;
	}
}
