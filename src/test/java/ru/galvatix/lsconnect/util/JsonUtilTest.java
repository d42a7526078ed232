/*
 * Tests JsonUtil's parsing of server replies. A reply whose success is true yields its data. A
 * reply whose success is false, or text that is not JSON, throws. A user written with userToJson
 * reads back through userFromJson with its fields and paid state kept.
 */
package ru.galvatix.lsconnect.util;

import java.util.List;

import org.junit.Test;

import ru.galvatix.lsconnect.data.CampaignData;
import ru.galvatix.lsconnect.data.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JsonUtilTest {

	@Test
	public void aSuccessReplyGivesItsData() throws Exception {
		// The "unknown" key must be ignored. The type "Standard" reads as unpaid and "Premium" as
		// paid.
		List<CampaignData> campaigns = JsonUtil.campaignsFromJson("{\"success\":true,\"data\":["
				+ "{\"id\":3,\"name\":\"Fair\",\"type\":\"Standard\",\"unknown\":1},{\"id\":4,\"name\":\"Gold\",\"type\":\"Premium\"}]}");
		assertEquals(2, campaigns.size());
		assertEquals(Integer.valueOf(3), campaigns.get(0).id);
		assertFalse(campaigns.get(0).isPaid());
		assertTrue(campaigns.get(1).isPaid());
	}

	@Test
	public void aFailureReplyOrOneThatIsNotJsonThrowsWithItsMessage() {
		// Each row pairs a reply with the expected exception message. The message is null where
		// only the fact of a throw is checked, since a non-JSON reply's message comes from the
		// parser.
		String[][] replies = {
				{ "{\"success\":false,\"data\":{\"errorCode\":\"401\",\"errorMsg\":\"Wrong username or password\"}}", "Wrong username or password" },
				{ "<html>Bad gateway</html>", null } };
		for (String[] reply : replies) {
			try {
				JsonUtil.userFromJson(reply[0]);
				fail("no exception for " + reply[0]);
			} catch (Exception e) {
				if (reply[1] != null) {
					assertEquals(reply[1], e.getMessage());
				}
			}
		}
	}

	@Test
	public void aStoredUserReadsBackAsItWasWritten() throws Exception {
		UserData user = new UserData();
		user.id = 7;
		user.username = "anna";
		user.type = "Premium";
		user.api_key = "public";
		user.signature_key = "secret";
		user.trainer_email = "tom@example.com";
		// The round trip must keep the secret signature_key and trainer_email as well as the
		// public fields.
		UserData read = JsonUtil.userFromJson(JsonUtil.userToJson(user));
		assertEquals(Integer.valueOf(7), read.id);
		assertEquals("anna", read.username);
		assertEquals("secret", read.signature_key);
		assertEquals("tom@example.com", read.trainer_email);
		assertTrue(read.isPaid());
	}
}
