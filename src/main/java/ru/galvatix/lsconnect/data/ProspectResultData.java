/*
 * Jackson-mapped prospect with primitive int fields, so a missing id, associate or rating reads as
 * 0 rather than null.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProspectResultData {
	public int id;
	public int associate;
	public String firstname;
	public String lastname;
	public String email;
	public String phone;
	public String postcode;
	public int rating;
	public boolean active;
	public String date_created;
	public String date_modified;
}
