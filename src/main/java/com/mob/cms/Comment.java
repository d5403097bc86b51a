/*
 * Models one comment on a news article as named properties, converted from and to HashMap form.
 * parseFromMap copies only the keys present in the map and leaves the other properties untouched.
 * parseToMap writes every property, including nulls, under each property's getName() key.
 */
package com.mob.cms;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.util.HashMap;

public class Comment {
	
	/**
	 * Holds the id behind the read-only property; only parseFromMap assigns it.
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
	
	/**
	 * Stores the article id string, not a News object, under the "articleId" key.
	 */
	public final ReadWriteProperty<String> news = new ReadWriteProperty<String>(
			"articleId", String.class);
	
	public final ReadWriteProperty<String> uid = new ReadWriteProperty<String>("userId", String.class);
	public final ReadWriteProperty<String> avatar = new ReadWriteProperty<String>(
			"avatar", String.class);
	public final ReadWriteProperty<String> nickname = new ReadWriteProperty<String>(
			"nickName", String.class);
	public final ReadWriteProperty<Long> updateAt = new ReadWriteProperty<Long>("updateAt", Long.class);
	public final ReadWriteProperty<String> content = new ReadWriteProperty<String>("content", String.class);
	
	/**
	 * String fields are cast directly, so a non-String value under their keys throws
	 * ClassCastException out of the method and skips the fields after it; only the updateAt parse
	 * is guarded.
	 */
	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		if (map.containsKey("id")) {
			idValues[0] = (String) map.get("id");
		}
		
		if (map.containsKey("articleId")) {
			news.set((String) map.get("articleId"));
		}
		
		if (map.containsKey("userId")) {
			uid.set((String) map.get("userId"));
		}
		
		if (map.containsKey("avatar")) {
			avatar.set((String) map.get("avatar"));
		}
		
		if (map.containsKey("nickName")) {
			nickname.set((String) map.get("nickName"));
		}
		
		// Accepts numbers or numeric strings, for example "1500" becomes 1500L, while an
		// unparsable value leaves updateAt as it was.
		if (map.containsKey("updateAt")) {
			try {
				updateAt.set(Long.parseLong(String.valueOf(map.get("updateAt"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("content")) {
			content.set((String) map.get("content"));
		}
	}
	
	public HashMap<String, Object> parseToMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(id.getName(), id.get());
		map.put(news.getName(), news.get());
		map.put(uid.getName(), uid.get());
		map.put(avatar.getName(), avatar.get());
		map.put(nickname.getName(), nickname.get());
		map.put(updateAt.getName(), updateAt.get());
		map.put(content.getName(), content.get());
		return map;
	}
	
}
