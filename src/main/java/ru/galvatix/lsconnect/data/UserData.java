/*
 * Jackson-mapped account record. NetworkUtil signs requests with its api_key and signature_key,
 * and SettingsUtil stores it as JSON.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
	public Integer id;
	public String username;
	public String firstname;
	public String lastname;
	public String email;
	public String type;
	public String eservice_name;
	public String trainer_name;
	public String api_key;
	public String signature_key;
	public String phone;
	public String fax;
	public String associate_id;
	public String date_modified;
	public String trainer_email;
	public String date_created;

	@JsonIgnore
	public boolean isPaid() {
		return type.contains("Premium");
	}
	
}
