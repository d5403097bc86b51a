/*
 * Describes one like of a news article, holding the liking user's details and the article title,
 * filled from a map by parseFromMap. Unlike Comment and News it has no id and no parseToMap, and
 * each key is copied only when present.
 */
package com.mob.cms;

import com.mob.jimu.biz.ReadWriteProperty;

import java.util.HashMap;

public class Like {
	
	public final ReadWriteProperty<String> news = new ReadWriteProperty<String>(
			"articleId", String.class);
	public final ReadWriteProperty<String> title = new ReadWriteProperty<String>("title",
			String.class);
	public final ReadWriteProperty<Integer> platform = new ReadWriteProperty<Integer>("platform",
			Integer.class);
	public final ReadWriteProperty<String> uid = new ReadWriteProperty<String>("userId",
			String.class);
	/**
	 * Read from the "icon" key, whereas Comment's avatar uses "avatar".
	 */
	public final ReadWriteProperty<String> avatar = new ReadWriteProperty<String>("icon",
			String.class);
	public final ReadWriteProperty<String> nickname = new ReadWriteProperty<String>("nickName",
			String.class);
	public final ReadWriteProperty<Long> updateAt = new ReadWriteProperty<Long>("updateAt", Long.class);
	
	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		if (map.containsKey("title")) {
			title.set((String) map.get("title"));
		}
		
		// Parsed through its string form, so Integer and numeric-string values both work; a parse
		// failure is swallowed and platform stays unchanged.
		if (map.containsKey("platform")) {
			try {
				platform.set(Integer.parseInt(String.valueOf(map.get("platform"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("articleId")) {
			news.set((String) map.get("articleId"));
		}
		
		if (map.containsKey("userId")) {
			uid.set((String) map.get("userId"));
		}
		
		if (map.containsKey("icon")) {
			avatar.set((String) map.get("icon"));
		}
		
		if (map.containsKey("nickName")) {
			nickname.set((String) map.get("nickName"));
		}
		
		if (map.containsKey("updateAt")) {
			try {
				updateAt.set(Long.parseLong(String.valueOf(map.get("updateAt"))));
			} catch (Throwable t) {}
		}
	}
	
}
