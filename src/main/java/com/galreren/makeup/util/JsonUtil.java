/*
 * Maps a JSON string onto a given class with Jackson 1 (org.codehaus), creating a new ObjectMapper
 * on every call.
 */
package com.galreren.makeup.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	/**
	 * Parses json into _returnType. Unknown JSON fields are ignored. Any parse failure, or a null
	 * json, gives null.
	 */
	public static <T> T fromJsonString(String json, Class<T> _returnType) {
		if (json == null) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		// Turning this off lets the JSON carry fields that the target class does not have.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			return mapper.readValue(json, _returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
