// Stand-in for a query condition: eq, in and and, in the form of ../shared/protocol.md.
package com.mob.jimu.query;

import com.mob.jimu.query.data.Number;
import com.mob.jimu.query.data.Text;

import java.util.ArrayList;
import java.util.HashMap;

public class Condition {

	final HashMap<String, Object> map = new HashMap<String, Object>();

	private Condition(String op) {
		map.put("op", op);
	}

	public static Condition eq(String field, Object value) {
		Condition condition = new Condition("eq");
		condition.map.put("field", field);
		condition.map.put("value", valueOf(value));
		return condition;
	}

	public static Condition in(String field, Object... values) {
		Condition condition = new Condition("in");
		condition.map.put("field", field);
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object value : values) {
			list.add(valueOf(value));
		}
		condition.map.put("values", list);
		return condition;
	}

	public static Condition and(Condition... conditions) {
		Condition condition = new Condition("and");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (Condition c : conditions) {
			list.add(c.map);
		}
		condition.map.put("conditions", list);
		return condition;
	}

	/** A Text goes as a JSON string, a Number as a JSON number. */
	private static Object valueOf(Object data) {
		return data instanceof Text ? ((Text) data).value : ((Number) data).value;
	}

}
