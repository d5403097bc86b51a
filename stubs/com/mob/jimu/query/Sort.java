// Stand-in for a query sort key.
package com.mob.jimu.query;

import java.util.HashMap;

public class Sort {

	final HashMap<String, Object> map = new HashMap<String, Object>();

	private Sort(String field, boolean asc) {
		map.put("field", field);
		map.put("asc", asc);
	}

	public static Sort asc(String field) {
		return new Sort(field, true);
	}

	public static Sort desc(String field) {
		return new Sort(field, false);
	}

}
