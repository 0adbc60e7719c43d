/*
 * Holds three integer ids (keyId, id, extId); each starts at -1 and keeps that value until its
 * setter is called.
 */
package eu.jalvirix.cordless.vox;

public class VoxDataItemIds
{
	private int keyId;
	private int id;
	private int extId;
	
	public VoxDataItemIds()
	{
		keyId = -1;
		id = -1;
		extId = -1;
	}

	public void setKeyId(int keyId)
	{
		this.keyId = keyId;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setExtId(int extId)
	{
		this.extId = extId;
	}

	public int getKeyId()
	{
		return keyId;
	}

	public int getId()
	{
		return id;
	}

	public int getExtId()
	{
		return extId;
	}
}
