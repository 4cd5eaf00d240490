package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;

import com.cyvato.ivideo.ws.WebServiceStringResult;
import com.cyvato.ivideo.ws.WebServices;

import org.json.JSONObject;
import org.junit.Test;

/** The server calls that no screen makes, each answered from the stand-in's state. */
public class WebServicesTest extends AppTest {
	private static JSONObject ok(WebServiceStringResult result) throws Exception {
		assertEquals(0, result.result);
		JSONObject json = new JSONObject(result.stringResult);
		assertEquals(result.stringResult, "0", json.get("state"));
		return json;
	}

	@Test
	public void olderCallsAnswerFromState() throws Exception {
		String addr = "127.0.0.1:" + server.port();
		assertEquals("Sunshine Kindergarten", ok(WebServices.login(addr, "teacher", "teach123", "1"))
				.getJSONArray("data").getJSONObject(0).get("orgname"));
		assertEquals("Wrong user name or password", new JSONObject(
				WebServices.login(addr, "teacher", "bad", "1").stringResult).get("Message"));
		assertEquals("Front gate", ok(WebServices.agetLiveVideo(addr, "both", "both123", "2"))
				.getJSONArray("data").getJSONObject(0).get("name"));
		assertEquals(2, ok(WebServices.getDemandVideo(addr, "teacher", "teach123", "1")).getJSONArray("data").length());
		assertEquals("Magnets", ok(WebServices.agetInfoList(addr, "teacher", "teach123", "1", 5, 4, 0))
				.getJSONArray("data").getJSONObject(0).get("headline"));
		assertEquals(2, ok(WebServices.agetInfoList(addr, "teacher", "teach123", "1", 4, 0, 0)).getJSONArray("data").length());
		assertEquals(0, ok(WebServices.agetInfoList(addr, "teacher", "teach123", "1", 3, 0, 3)).getJSONArray("data").length());
		ok(WebServices.setDeviceJson(addr, "teacher", "teach123", "channel-7"));
		assertEquals("2", ok(WebServices.checkVer(addr)).get("ver"));
		assertEquals("2", ok(WebServices.checkVerJson(addr)).get("ver"));
	}

}
