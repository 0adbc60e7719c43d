/*
 * Read-only record of a merged contact's key, its smartphone and vox contact ids and a name, with
 * the key also offered boxed.
 */
package eu.jalvirix.cordless.utils.contacts;

/**
 * Container for basic information about a merged contact.
 */
public class MergedContactElemInfo {

	private long smartphoneContactId;

	private int voxContactId;

	private long mergedContactKey;

	private String contactName = null;

	/*
	 * Getters.
	 */

	public long getMergedContactKey() {
		return mergedContactKey;
	}

	public Long getMergedContactKeyLong() {
		// Boxed copy of the key for APIs that need an object.
		return new Long(mergedContactKey);
	}

	public long getSmartphoneContactId() {
		return smartphoneContactId;
	}

	public int getVoxContactId() {
		return voxContactId;
	}

	public String getContactName() {
		return contactName;
	}
}
