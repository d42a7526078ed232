/*
 * Jackson-mapped prospect that skips unknown keys. Its boxed Integer fields stay null when the
 * JSON omits them.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProspectData {
	public Integer id;
	public Integer associate;
	public String firstname;
	public String lastname;
	public String email;
	public String phone;
	public String postcode;
	/**
	 * ContactsListAdapter shows a null rating as zero stars.
	 */
	public Integer rating;
	public boolean active;
	public String date_modified;
	public String date_created;
	public String public_key;
}
