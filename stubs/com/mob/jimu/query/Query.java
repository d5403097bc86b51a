// Stand-in for a query on one server view: collects the request body that ../shared/protocol.md
// describes and posts it through the protocol.
package com.mob.jimu.query;

import com.mob.jimu.biz.ProtocolBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Query {

	private final String url;
	private final ProtocolBase protocol;
	private final HashMap<String, Object> body = new HashMap<String, Object>();

	public Query(String url, ProtocolBase protocol) {
		this.url = url;
		this.protocol = protocol;
	}

	public Query putExtra(String key, Object value) {
		body.put(key, value);
		return this;
	}

	public Query condition(Condition condition) {
		body.put("condition", condition.map);
		return this;
	}

	public Query sort(Sort... sorts) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (Sort sort : sorts) {
			list.add(sort.map);
		}
		body.put("sort", list);
		return this;
	}

	public Query size(int size) {
		body.put("size", size);
		return this;
	}

	public Query offset(int offset) {
		body.put("offset", offset);
		return this;
	}

	public Query fields(String... fields) {
		body.put("fields", Arrays.asList(fields));
		return this;
	}

	/** The answer's JSON text, {"list": [row, ...]}. */
	public String query() throws IOException {
		return protocol.post(url, body);
	}

}
