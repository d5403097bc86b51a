/*
 * Holds one news category as named properties, filled from a map by parseFromMap, which copies
 * only the keys present and leaves the rest as they were.
 */
package com.mob.cms;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.util.HashMap;

public class Category {

	/**
	 * Backing store for the read-only id: parseFromMap writes slot 0 and the id property's onGet
	 * reads it back, which the anonymous subclass can do because the array is final.
	 */
	private final String[] idValues = new String[1];
	public final ReadOnlyProperty<String> id = new ReadOnlyProperty<String>("id", String.class) {
		protected String currentId() {
			return idValues[0];
		}
		
		protected Object onGet() {
			return currentId();
		}
	};
	
	public final ReadWriteProperty<String> name = new ReadWriteProperty<String>("name", String.class);
	public final ReadWriteProperty<Integer> order = new ReadWriteProperty<Integer>("order", Integer.class);
	public final ReadWriteProperty<Integer> articleNumber = new ReadWriteProperty<Integer>(
			"articleNumber", Integer.class);
	
	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		if (map.containsKey("id")) {
			idValues[0] = (String) map.get("id");
		}
		
		if (map.containsKey("name")) {
			name.set((String) map.get("name"));
		}
		
		// The value goes through String.valueOf first, so Integer 7 and "7" both give 7; a value
		// such as 7.0 or null fails to parse, the exception is swallowed and order keeps its
		// previous value.
		if (map.containsKey("order")) {
			try {
				order.set(Integer.parseInt(String.valueOf(map.get("order"))));
			} catch(Throwable t) {}
		}
		
		if (map.containsKey("articleNumber")) {
			try {
				articleNumber.set(Integer.parseInt(String.valueOf(map.get("articleNumber"))));
			} catch(Throwable t) {}
		}
	}
	
}
