/*
 * Converts the server's JSON replies into the app's data classes, and writes data classes back as
 * JSON, all through one shared Jackson mapper. Every reader first passes the text through data().
 * That method parses the text, throws when success is not true, and returns only the data node.
 * Single objects are then bound with treeToValue, and lists with convertValue and a TypeReference.
 * The writers go through toJson, which turns Jackson's checked exception into an unchecked one.
 */
package ru.galvatix.lsconnect.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import ru.galvatix.lsconnect.data.CampaignData;
import ru.galvatix.lsconnect.data.MessageData;
import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.ProspectEditData;
import ru.galvatix.lsconnect.data.ProspectResultData;
import ru.galvatix.lsconnect.data.UserData;

/**
 * Reads the server's replies, {"success":true,"data":...} or
 * {"success":false,"data":{"errorCode":...,"errorMsg":...}}; a failure throws an exception whose
 * message is errorMsg.
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	private static JsonNode data(String json) throws Exception {
		JsonNode reply = mapper.readTree(json);
		// path() never returns null, and asBoolean gives false for a missing or null field, so a
		// reply without success is treated as a refusal.
		if (!reply.path("success").asBoolean()) {
			// path() keeps a reply that lacks data or errorMsg from causing a
			// NullPointerException; in that case the exception message comes out empty.
			throw new Exception(reply.path("data").path("errorMsg").asText());
		}
		// get() returns null when a successful reply has no data field.
		return reply.get("data");
	}

	private static String toJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static UserData userFromJson(String json) throws Exception {
		return mapper.treeToValue(data(json), UserData.class);
	}

	/** Writes the user in a success reply, so that userFromJson reads it back. */
	public static String userToJson(UserData user) {
		ObjectNode reply = mapper.createObjectNode();
		reply.put("success", true);
		reply.set("data", mapper.valueToTree(user));
		return toJson(reply);
	}

	public static ProspectResultData prospectResultFromJson(String json) throws Exception {
		return mapper.treeToValue(data(json), ProspectResultData.class);
	}

	public static List<CampaignData> campaignsFromJson(String json) throws Exception {
		// The TypeReference carries the element type; with a plain List.class, Jackson would fill
		// the list with maps instead of CampaignData.
		return mapper.convertValue(data(json), new TypeReference<List<CampaignData>>() {});
	}

	public static List<ProspectData> prospectsFromJson(String json) throws Exception {
		return mapper.convertValue(data(json), new TypeReference<List<ProspectData>>() {});
	}

	public static List<MessageData> messagesFromJson(String json) throws Exception {
		return mapper.convertValue(data(json), new TypeReference<List<MessageData>>() {});
	}

	public static String prospectEditToJson(ProspectEditData prospect) {
		return toJson(prospect);
	}
}
