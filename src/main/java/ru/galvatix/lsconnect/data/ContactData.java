/*
 * Plain holder of one contact's campaign id and text fields.
 */
package ru.galvatix.lsconnect.data;

public class ContactData {
	public int campId;
	public String strFirstName;
	public String strLastName;
	public String strEmail;
	public String strPhoneNumber;
	public String strNote;
	public String strZip;
}
