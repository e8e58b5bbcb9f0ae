/*
 * Checks that JsonUtils turns JSON values into strings. Numbers come back as their text, nested
 * objects and arrays come back as JSON text that can be parsed again, and bad input gives null.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JsonUtilsTest {

	@Test
	public void nestedValuesComeBackAsJsonText() {
		Map<String, String> map = JsonUtils.jsonToMap(
				"{\"success\":\"ok\",\"n\":3,\"result\":{\"id\":\"7\",\"list\":[\"a\",{\"b\":1}]}}");
		assertEquals("ok", map.get("success"));
		assertEquals("3", map.get("n"));

		Map<String, String> result = JsonUtils.jsonToMap(map.get("result"));
		assertEquals("7", result.get("id"));

		List<String> list = JsonUtils.jsonToList(result.get("list"));
		assertEquals("a", list.get(0));
		assertEquals("1", JsonUtils.jsonToMap(list.get(1)).get("b"));
	}

	@Test
	public void badJsonGivesNull() {
		assertNull(JsonUtils.jsonToMap("{\"a\":"));
		// A top-level array is not an object, so it yields null, like broken text.
		assertNull(JsonUtils.jsonToMap("[1]"));
		assertNull(JsonUtils.jsonToMap(null));
		assertNull(JsonUtils.jsonToList("not json"));
	}

	@Test
	public void listWrittenIsReadBack() {
		List<String> list = Arrays.asList("1", "x\"y");
		// The escaped quote in x"y survives the write and the read.
		assertEquals(list, JsonUtils.jsonToList(JsonUtils.listToJson(list)));
		// an empty list is written as nothing, so callers leave it out
		assertEquals("", JsonUtils.listToJson(Arrays.<String>asList()));
	}
}
