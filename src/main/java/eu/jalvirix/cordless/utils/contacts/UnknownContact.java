/*
 * Plain holder for a caller's name, number, number type and contact id, filled through its
 * setters; nothing here is validated or derived.
 */
package eu.jalvirix.cordless.utils.contacts;

public class UnknownContact {

	private String firstName, lastName, phNumber, phTypeId;
    private long contactId;
    private boolean smartphoneContact;
	
	/**
	 * Starts with null text fields, a contact id of -1 and the flag cleared, so a fresh object
	 * reads as having no contact behind it.
	 */
	public UnknownContact(){
		firstName = null;
		lastName = null;
		phNumber = null;
		phTypeId = null;
		contactId = -1;
		smartphoneContact = false;
	}
    
    public long getContactId() {
		return contactId;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
    public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getPhNumber() {
		return phNumber;
	}
	public void setPhNumber(String phNumber) {
		this.phNumber = phNumber;
	}
	public String getPhTypeId() {
		return phTypeId;
	}
	public void setPhTypeId(String phTypeId) {
		this.phTypeId = phTypeId;
	}
	public boolean getSmartphoneContact() {
		return smartphoneContact;
	}
	public void setSmartphoneContact(boolean smartphoneContact) {
		this.smartphoneContact = smartphoneContact;
	}

	
}
