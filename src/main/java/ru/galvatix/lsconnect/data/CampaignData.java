/*
 * Jackson-mapped campaign record that skips unknown JSON keys.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CampaignData {
	public Integer id;
	public String name;
	public String type;
	public String date_created;
	public Integer subscribers;
	public String date_modified;

	/**
	 * A null type counts as unpaid. Otherwise the result is true only if type contains "Premium",
	 * matched case-sensitively.
	 */
	public boolean isPaid(){
		return (type == null ? false : type.contains("Premium"));
	}
	
	@Override
	public String toString() {
		return name;
	}
}
