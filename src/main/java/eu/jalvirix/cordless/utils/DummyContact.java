/*
 * Stores one contact's first and last name, phone number, phone type and raw id, all set once by
 * the constructor and read through getters.
 */
package eu.jalvirix.cordless.utils;

public class DummyContact {

	private String firstName;
	private String lastName;
	private String phoneNumber;
	private int phoneType;
	private int rawId;
	public DummyContact(String firstName, String lastName,String number,int type, int rawId ){
		
		this.phoneType = type;
		this.firstName = firstName;
		this.lastName = lastName;
		this.phoneNumber = number;
		this.rawId = rawId;
		
		
	}
	
	public String getFirstName(){
		return firstName;
	}
	
	public String getLastName(){
		return lastName;
	}
	
	
	/**
	 * Joins first and last name with one space, so a null name part shows as the text "null".
	 */
	public String getContactLabel(){
		return this.getFirstName() + " " + this.getLastName();
	}
	
	public String getPhoneNumber(){
		return phoneNumber;
	}
	
	public int getPhoneType(){
		return phoneType;
	}
	
	
	public int getRawId(){
		return rawId;
	}
	
	
	
	
}
