/*
 * Models a news article as named properties, with nested image and type definitions, and converts
 * it from and to the HashMap form used for transport. parseFromMap reads only the keys present in
 * the map, turning integer codes into ArticleType and ThumbDisplayType, lists into arrays and "1"
 * flags into booleans. parseToMap reverses these conversions, writing enum codes, image lists and
 * 1 or 0 flags. The id can only be set through parseFromMap, which writes the private idValues
 * array that the id property reads.
 */
package com.mob.cms;

import com.mob.jimu.biz.ReadOnlyProperty;
import com.mob.jimu.biz.ReadWriteProperty;

import java.util.ArrayList;
import java.util.HashMap;

public class News {
	
	/**
	 * Plain holder for one image; order stays 0 when the source map has no order.
	 */
	public static class Image {
		/** The image url. */
		public String imgUrl;
		/** The image description. */
		public String imgDesc;
		/** The image order. */
		public int order;
	}
	
	/** News type. */
	public enum ArticleType {
		/** Normal news. */
		NORMAL(1),
		/** Link to another address. */
		LINK(2),
		/** Video news. */
		VIDEO(3),
		/** Pictures news. */
		PICTURES(4),
		/** Advertisement news. */
		ADVERTISEMENT(5);
		
		/** Value of this type used for transport. */
		private int codeValue;
		private ArticleType(int c) {
			codeValue = c;
		}
		
		/** Get the enum by actual code value. null for wrong value. */
		public static ArticleType valueOf(int codeValue) {
			// Overloads the valueOf(String) that every enum has, so ArticleType.valueOf(3) takes
			// this path and returns VIDEO.
			switch (codeValue) {
			case 1:
				return NORMAL;
			case 2:
				return LINK;
			case 3:
				return VIDEO;
			case 4:
				return PICTURES;
			case 5:
				return ADVERTISEMENT;
			default:
				return null;
			}
		}
		
		/** Get the value used for transport. */
		public int code() {
			return codeValue;
		}
	}
	
	/**
	 * Thumbnail layout carried as codes 0 to 4, converted the same way as ArticleType.
	 */
	public enum ThumbDisplayType {
		NONE(0),
		LEFT_ONE(1),
		RIGHT_ONE(2),
		BOTTOM_ONE(3),
		BOTTOM_THREE(4);
		
		private int codeValue;
		private ThumbDisplayType(int c) {
			codeValue = c;
		}
		
		/** Get the enum by actual code value. null for wrong value. */
		public static ThumbDisplayType valueOf(int codeValue) {
			switch (codeValue) {
			case 0:
				return NONE;
			case 1:
				return LEFT_ONE;
			case 2:
				return RIGHT_ONE;
			case 3:
				return BOTTOM_ONE;
			case 4:
				return BOTTOM_THREE;
			default:
				return null;
			}
		}
		
		/** Get the value used for transport. */
		public int code() {
			return codeValue;
		}
	}

	/**
	 * Backing slot for the read-only id, written only by parseFromMap.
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
	
	public final ReadWriteProperty<String> title = new ReadWriteProperty<String>("title", String.class);
	public final ReadWriteProperty<ArticleType> type = new ReadWriteProperty<ArticleType>(
			"articleType", ArticleType.class);
	public final ReadWriteProperty<ThumbDisplayType> displayType = new ReadWriteProperty<ThumbDisplayType>(
			"displayType", ThumbDisplayType.class);
	public final ReadWriteProperty<Image[]> displayImgs = new ReadWriteProperty<Image[]>(
			"displayImgs", Image[].class);
	public final ReadWriteProperty<String[]> tags = new ReadWriteProperty<String[]>("tags",
			String[].class);
	public final ReadWriteProperty<String[]> categories = new ReadWriteProperty<String[]>(
			"categoryIds", String[].class);
	public final ReadWriteProperty<Image[]> imgList = new ReadWriteProperty<Image[]>("imgList",
			Image[].class);
	public final ReadWriteProperty<Integer> imgSize = new ReadWriteProperty<Integer>("imgSize",
			Integer.class);
	public final ReadWriteProperty<String> videoUrl = new ReadWriteProperty<String>("videoUrl",
			String.class);
	public final ReadWriteProperty<Integer> videoDuration = new ReadWriteProperty<Integer>("videoTime",
			Integer.class);
	public final ReadWriteProperty<String> videoDesc = new ReadWriteProperty<String>("videoDesc",
			String.class);
	public final ReadWriteProperty<String> content = new ReadWriteProperty<String>("content", String.class);
	public final ReadWriteProperty<Boolean> topNews = new ReadWriteProperty<Boolean>("top", Boolean.class);
	public final ReadWriteProperty<Boolean> hotNews = new ReadWriteProperty<Boolean>("hot", Boolean.class);
	public final ReadWriteProperty<Integer> reads = new ReadWriteProperty<Integer>("readTimes",
			Integer.class);
	public final ReadWriteProperty<Integer> comments = new ReadWriteProperty<Integer>("commentTimes",
			Integer.class);
	public final ReadWriteProperty<Integer> likes = new ReadWriteProperty<Integer>("praiseTimes",
			Integer.class);
	public final ReadWriteProperty<Boolean> openingComment = new ReadWriteProperty<Boolean>(
			"comment", Boolean.class);
	public final ReadWriteProperty<Long> updateAt = new ReadWriteProperty<Long>("updateAt", Long.class);
	
	/**
	 * The imgList order parse and the String and list casts are unguarded, so a bad value there
	 * throws out of the method and leaves every later field unread; id and updateAt are read
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public void parseFromMap(HashMap<String, Object> map) {
		if (map.containsKey("id")) {
			idValues[0] = (String) map.get("id");
		}
		
		if (map.containsKey("updateAt")) {
			try {
				updateAt.set(Long.parseLong(String.valueOf(map.get("updateAt"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("title")) {
			title.set((String) map.get("title"));
		}
		
		// A code like "3" becomes VIDEO; an unknown code such as 9 makes valueOf return null,
		// which is then stored, while a non-numeric value throws and is skipped.
		if (map.containsKey("articleType")) {
			try {
				type.set(ArticleType.valueOf(Integer.parseInt(String.valueOf(map
						.get("articleType")))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("displayType")) {
			try {
				displayType.set(ThumbDisplayType.valueOf(Integer.parseInt(String.valueOf(map
						.get("displayType")))));
			} catch (Throwable t) {}
		}
		
		// Only the url of each display image is read; a missing, null or empty list leaves
		// displayImgs unchanged.
		if (map.containsKey("displayImgs")) {
			ArrayList<HashMap<String, Object>> images = (ArrayList<HashMap<String, Object>>) map
					.get("displayImgs");
			if (images != null && images.size() > 0) {
				Image[] imgs = new Image[images.size()];
				for (int i = 0; i < images.size(); i++) {
					Image img = new Image();
					
					// Entries with no "url" key keep an Image whose imgUrl is null.
					if (images.get(i).containsKey("url")) {
						img.imgUrl = (String) images.get(i).get("url");
					}
					imgs[i] = img;
				}
				
				displayImgs.set(imgs);
			}
		}
		
		// Null or empty lists are ignored rather than stored as empty arrays, so an earlier value
		// survives; categoryIds below follows the same rule.
		if (map.containsKey("tags")) {
			ArrayList<String> temp = (ArrayList<String>) map.get("tags");
			if (temp != null && temp.size() > 0) {
				tags.set(temp.toArray(new String[temp.size()]));
			}
		}
		
		if (map.containsKey("categoryIds")) {
			ArrayList<String> temp = (ArrayList<String>) map.get("categoryIds");
			if (temp != null && temp.size() > 0) {
				categories.set(temp.toArray(new String[temp.size()]));
			}
		}
		
		if (map.containsKey("imgList")) {
			ArrayList<HashMap<String, Object>> images = (ArrayList<HashMap<String, Object>>) map
					.get("imgList");
			// Array index follows list position, not the order value each entry carries.
			if (images != null && images.size() > 0) {
				Image[] imgs = new Image[images.size()];
				for (int i = 0; i < images.size(); i++) {
					Image img = new Image();
					
					HashMap<String, Object> tmp = images.get(i);
					
					// Unlike the other numeric fields this parse has no try, so an order such as
					// "x" aborts the whole parse.
					if (tmp.containsKey("order")) {
						img.order = Integer.parseInt(String.valueOf(tmp.get("order")));
					}
					if (tmp.containsKey("url")) {
						img.imgUrl = (String) images.get(i).get("url");
					}
					if (tmp.containsKey("desc")) {
						img.imgDesc = (String) images.get(i).get("desc");
					}
					
					imgs[i] = img;
				}
				
				imgList.set(imgs);
			}
		}
		
		if (map.containsKey("imgSize")) {
			try {
				imgSize.set(Integer.parseInt(String.valueOf(map.get("imgSize"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("videoUrl")) {
			videoUrl.set((String) map.get("videoUrl"));
		}
		
		if (map.containsKey("videoTime")) {
			try {
				videoDuration.set(Integer.parseInt(String.valueOf(map.get("videoTime"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("videoDesc")) {
			videoDesc.set((String) map.get("videoDesc"));
		}
		
		if (map.containsKey("content")) {
			content.set((String) map.get("content"));
		}
		
		// Only a value whose string form is "1" counts as true: Integer 1 and "1" give true, while
		// Boolean.TRUE becomes "true" and therefore false.
		if (map.containsKey("top")) {
			topNews.set("1".equals(String.valueOf(map.get("top"))));
		}
		
		if (map.containsKey("hot")) {
			hotNews.set("1".equals(String.valueOf(map.get("hot"))));
		}
		
		if (map.containsKey("readTimes")) {
			try {
				reads.set(Integer.parseInt(String.valueOf(map.get("readTimes"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("commentTimes")) {
			try {
				comments.set(Integer.parseInt(String.valueOf(map.get("commentTimes"))));
			} catch (Throwable t) {}
		}
		
		if (map.containsKey("praiseTimes")) {
			try {
				likes.set(Integer.parseInt(String.valueOf(map.get("praiseTimes"))));
			} catch (Throwable t) {}
		}
		
		// Uses the same "1" rule as top and hot, so "0", null or any other value sets
		// openingComment to false.
		if (map.containsKey("comment")) {
			String comment = String.valueOf(map.get("comment"));
			openingComment.set("1".equals(comment));
		}
	}
	
	/**
	 * Enums are written as their integer codes and flags as 1 or 0, so a round trip through
	 * parseFromMap restores them.
	 */
	public HashMap<String, Object> parseToMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(id.getName(), id.get());
		map.put(title.getName(), title.get());
		// Null enums are left out of the map instead of being written as null, while the scalar
		// properties below are written even when null.
		if (type.get() != null) {
			map.put(type.getName(), type.get().code());
		}
		
		if (displayType.get() != null) {
			map.put(displayType.getName(), displayType.get().code());
		}
		
		// Each image becomes a map with order, url and desc keys; parseFromMap restores all three
		// for imgList but only url for displayImgs.
		if (displayImgs.get() != null) {
			ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
			for (Image image : displayImgs.get()) {
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("order", image.order);
				hmap.put("url", image.imgUrl);
				hmap.put("desc", image.imgDesc);
				images.add(hmap);
			}
			map.put(displayImgs.getName(), images);
		}
		
		// Arrays are copied into new ArrayLists, matching the list type that parseFromMap casts
		// these keys to.
		if (tags.get() != null) {
			ArrayList<String> temp = new ArrayList<String>();
			for (String tag : tags.get()) {
				temp.add(tag);
			}
			map.put(tags.getName(), temp);
		}
		
		if (categories.get() != null) {
			ArrayList<String> temp = new ArrayList<String>();
			for (String category : categories.get()) {
				temp.add(category);
			}
			map.put(categories.getName(), temp);
		}
		
		if (imgList.get() != null) {
			ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
			for (Image image : imgList.get()) {
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("order", image.order);
				hmap.put("url", image.imgUrl);
				hmap.put("desc", image.imgDesc);
				images.add(hmap);
			}
			map.put(imgList.getName(), images);
		}
		
		map.put(imgSize.getName(), imgSize.get());
		map.put(videoUrl.getName(), videoUrl.get());
		map.put(videoDuration.getName(), videoDuration.get());
		map.put(videoDesc.getName(), videoDesc.get());
		map.put(content.getName(), content.get());
		// A null flag is written as 0, the same as false.
		map.put(topNews.getName(), Boolean.TRUE.equals(topNews.get()) ? 1 : 0);
		map.put(hotNews.getName(), Boolean.TRUE.equals(hotNews.get()) ? 1 : 0);
		map.put(reads.getName(), reads.get());
		map.put(comments.getName(), comments.get());
		map.put(likes.getName(), likes.get());
		map.put(openingComment.getName(), Boolean.TRUE.equals(openingComment.get()) ? 1 : 0);
		map.put(updateAt.getName(), updateAt.get());
		return map;
	}
	
}
