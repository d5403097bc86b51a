/*
 * Checks News, Comment, Category and Like map parsing with no server involved. parseFromMap turns
 * loose server values such as numeric strings, type codes and image lists into typed properties,
 * and parseToMap writes them back under the server's keys. A second parse with a partial map shows
 * the merge rule: only keys that are present change, and a value that cannot be read keeps the old
 * one.
 */
package com.mob.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The map rules that the jobs rest on: what parseFromMap reads and parseToMap writes. */
public class ModelMapsTest {

	/**
	 * Arguments alternate key then value, so an odd count would index past the end of the array.
	 */
	private static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void newsReadsCodesFlagsAndListsAndRoundTrips() {
		News news = new News();
		// Values come in mixed forms. articleType 3 maps to VIDEO and displayType "4" to
		// BOTTOM_THREE. For the flags, top 1 and comment "1" read true while hot "true" reads
		// false, so only the value 1 counts as true. readTimes "12" becomes reads 12.
		news.parseFromMap(map("id", "a1", "title", "T", "articleType", 3, "displayType", "4",
				"top", 1, "hot", "true", "comment", "1", "readTimes", "12", "updateAt", 5L,
				"tags", new ArrayList<String>(Arrays.asList("x", "y")),
				"categoryIds", new ArrayList<String>(Arrays.asList("c")),
				"displayImgs", new ArrayList<Object>(Arrays.asList(map("url", "u1"), map(), map("url", "u3"))),
				"imgList", new ArrayList<Object>(Arrays.asList(map("order", "2", "url", "i", "desc", "d")))));
		assertEquals("a1", news.id.get());
		assertEquals(News.ArticleType.VIDEO, news.type.get());
		assertEquals(News.ThumbDisplayType.BOTTOM_THREE, news.displayType.get());
		assertTrue(news.topNews.get());
		assertFalse(news.hotNews.get());
		assertTrue(news.openingComment.get());
		assertEquals(Integer.valueOf(12), news.reads.get());
		assertArrayEquals(new String[] {"x", "y"}, news.tags.get());
		// An image map with no url still takes its place: index 1 has a null url, and index 2 is
		// u3. The image order "2" is read as the int 2.
		assertEquals("u3", news.displayImgs.get()[2].imgUrl);
		assertNull(news.displayImgs.get()[1].imgUrl);
		assertEquals(2, news.imgList.get()[0].order);

		// Bad numbers keep the old value, an unknown type code gives null, absent keys change nothing.
		news.parseFromMap(map("readTimes", "many", "articleType", 9));
		assertEquals(Integer.valueOf(12), news.reads.get());
		assertNull(news.type.get());
		assertEquals("T", news.title.get());

		News copy = new News();
		// A fresh News reads back what parseToMap wrote, including display codes, image lists and
		// the Long updateAt.
		copy.parseFromMap(news.parseToMap());
		assertEquals("a1", copy.id.get());
		assertEquals(News.ThumbDisplayType.BOTTOM_THREE, copy.displayType.get());
		assertEquals("d", copy.imgList.get()[0].imgDesc);
		assertEquals("u3", copy.displayImgs.get()[2].imgUrl);
		assertEquals(Long.valueOf(5), copy.updateAt.get());
	}

	@Test
	public void commentUsesItsServerKeysBothWays() {
		Comment comment = new Comment();
		comment.parseFromMap(map("id", "c1", "articleId", "a1", "userId", "u", "nickName", "N",
				"avatar", "p", "content", "hi", "updateAt", "7"));
		// Comment reads articleId into news and nickName into nickname, and turns updateAt "7"
		// into 7L. parseToMap writes the same server keys back.
		assertEquals("a1", comment.news.get());
		assertEquals("N", comment.nickname.get());
		assertEquals(Long.valueOf(7), comment.updateAt.get());
		HashMap<String, Object> out = comment.parseToMap();
		assertEquals(map("id", "c1", "articleId", "a1", "userId", "u", "nickName", "N",
				"avatar", "p", "content", "hi", "updateAt", 7L), out);
		// An empty Comment still writes all seven keys.
		assertEquals(7, new Comment().parseToMap().size());
	}

	@Test
	public void categoryAndLikeParseNumbersAndTheirOwnKeys() {
		Category category = new Category();
		category.parseFromMap(map("id", "tech", "name", "Tech", "order", "2", "articleNumber", 3));
		// A non-numeric order leaves the earlier value 2 in place.
		category.parseFromMap(map("order", "first"));
		assertEquals("tech", category.id.get());
		assertEquals(Integer.valueOf(2), category.order.get());
		assertEquals(Integer.valueOf(3), category.articleNumber.get());

		Like like = new Like();
		// Given both icon and avatar, Like takes its avatar from icon. The platform "1" becomes 1,
		// and articleId fills news.
		like.parseFromMap(map("articleId", "a1", "userId", "u", "icon", "p", "avatar", "other",
				"nickName", "N", "platform", "1", "updateAt", 9L));
		assertEquals("p", like.avatar.get());
		assertEquals(Integer.valueOf(1), like.platform.get());
		assertEquals("a1", like.news.get());
	}

}
