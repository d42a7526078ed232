/*
 * Jackson-mapped message with a subject and a body; unknown keys are skipped.
 */
package ru.galvatix.lsconnect.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageData {
	public String subject;
	public String body;
}
