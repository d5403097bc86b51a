// Stand-in for the JSON helper: hands JSON text to and from jackson-databind.
package com.mob.tools.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

public class Hashon {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> fromJson(String json) throws IOException {
		return MAPPER.readValue(json, HashMap.class);
	}

	public String toJson(HashMap<String, Object> map) throws IOException {
		return MAPPER.writeValueAsString(map);
	}

}
