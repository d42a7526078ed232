/*
 * Jackson-mapped subset of a prospect's editable contact fields; any other keys are skipped.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProspectEditData {
	public Integer id;
	public String firstname;
	public String lastname;
	public String email;
	public String phone;
	public String postcode;
}
