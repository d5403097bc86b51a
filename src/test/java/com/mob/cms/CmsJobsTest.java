package com.mob.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.mob.MobSDK;
import com.mob.cms.TestHost.Result;
import com.mob.cms.biz.CmsRepository;
import com.mob.cms.biz.ConfigCache;
import com.mob.cms.biz.TooFrequentRequestsException;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.data.Text;
import com.mob.tools.utils.Hashon;
import com.mob.ums.UMSSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Each CMSSDK job against the content-server and sign-in stand-ins, as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class CmsJobsTest {

	/**
	 * signIn(null, null) is relied on to clear any user an earlier test signed in;
	 * loginFollowsTheSignInSdk checks that hasLoginWithUMSSDK is then false.
	 */
	@Before
	public void setUp() throws Exception {
		TestHost.start("stubs/cms-data.json");
		MobSDK.init(RuntimeEnvironment.getApplication(), "testappkey");
		UMSSDK.signIn(null, null);
	}

	/**
	 * The comment and like jobs take a parsed News, not an id, so each helper fetches the full
	 * details first.
	 */
	private static News news(String id) throws Exception {
		Result<News> result = new Result<News>();
		CMSSDK.getNewsDetails(id, result);
		return result.await().value;
	}

	private static String ids(ArrayList<News> list) {
		StringBuilder ids = new StringBuilder();
		for (News news : list) {
			ids.append(news.id.get()).append(' ');
		}
		return ids.toString().trim();
	}

	/**
	 * getNews needs a Category object, so one is built from a map holding only the id; its other
	 * fields stay unset.
	 */
	private static ArrayList<News> newsOf(String categoryId, News.ArticleType type, String[] fields,
			int offset, int count) throws Exception {
		Category category = new Category();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", categoryId);
		category.parseFromMap(map);
		Result<ArrayList<News>> result = new Result<ArrayList<News>>();
		CMSSDK.getNews(category, type, fields, offset, count, result);
		return result.await().value;
	}

	private static ArrayList<Comment> comments(String newsId, int offset, int count) throws Exception {
		Result<ArrayList<Comment>> result = new Result<ArrayList<Comment>>();
		CMSSDK.getComments(news(newsId), offset, count, result);
		return result.await().value;
	}

	/**
	 * The as argument picks the job: 0 anonymous, 1 custom user, 2 UMSSDK user. The nickname is
	 * the upper-cased uid and the avatar is uid + ".png", both null when uid is null. The awaited
	 * Result is returned so callers can check its error.
	 */
	private static Result<Void> comment(String newsId, int as, String uid, String content)
			throws Exception {
		Comment comment = new Comment();
		comment.uid.set(uid);
		comment.nickname.set(uid == null ? null : uid.toUpperCase());
		comment.avatar.set(uid == null ? null : uid + ".png");
		comment.content.set(content);
		Result<Void> result = new Result<Void>();
		if (as == 0) {
			CMSSDK.commentNewsFromAnonymousUser(news(newsId), comment, result);
		} else if (as == 1) {
			CMSSDK.commentNewsFromCustomUser(news(newsId), comment, result);
		} else {
			CMSSDK.commentNewsFromUMSSDKUser(news(newsId), comment, result);
		}
		return result.await();
	}

	@Test
	public void categoriesComeInOrderWithTheirArticleNumbers() throws Exception {
		Result<ArrayList<Category>> result = new Result<ArrayList<Category>>();
		CMSSDK.getCategories(result);
		ArrayList<Category> categories = result.await().value;
		// The default data has two categories in order: life with 2 articles, then tech, named
		// Technology, with 3.
		assertEquals(2, categories.size());
		assertEquals("life", categories.get(0).id.get());
		assertEquals(Integer.valueOf(2), categories.get(0).articleNumber.get());
		assertEquals("Technology", categories.get(1).name.get());
		assertEquals(Integer.valueOf(3), categories.get(1).articleNumber.get());
	}

	@Test
	public void newsOfACategoryNewestFirstByTypeFieldsAndPage() throws Exception {
		// News come newest first. The NORMAL filter drops a2, which the details test shows is a
		// VIDEO.
		assertEquals("a4 a2 a1", ids(newsOf("tech", null, null, 0, 10)));
		assertEquals("a4 a1", ids(newsOf("tech", News.ArticleType.NORMAL, null, 0, 10)));
		// Offset 1 with count 1 skips a4 and takes a2. Asking only for id and title leaves type
		// null.
		ArrayList<News> page = newsOf("tech", null, new String[] {"id", "title"}, 1, 1);
		assertEquals("a2", ids(page));
		assertEquals("Inside a chip factory", page.get(0).title.get());
		assertNull(page.get(0).type.get());

		// A clipboard that throws when read from the main thread leaves the list job unharmed.
		MobSDK.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public Context getApplicationContext() {
				return this;
			}

			// Only the clipboard service throws; every other service still comes from the
			// application.
			public Object getSystemService(String name) {
				if (Context.CLIPBOARD_SERVICE.equals(name)) {
					throw new SecurityException(name);
				}
				return super.getSystemService(name);
			}
		}, "testappkey");
		// A single item still comes back, so the clipboard failure does not stop the list job.
		assertEquals("a4", ids(newsOf("tech", null, null, 0, 1)));
	}

	@Test
	public void newsDetailsHaveAllFieldsAndAnUnknownIdFails() throws Exception {
		// a2 is a video news filed under both tech and life, and it is marked hot and opening
		// comments.
		News news = news("a2");
		assertEquals(News.ArticleType.VIDEO, news.type.get());
		assertEquals("https://video.example.com/a2.mp4", news.videoUrl.get());
		assertArrayEquals(new String[] {"tech", "life"}, news.categories.get());
		assertTrue(news.hotNews.get());
		assertTrue(news.openingComment.get());
		assertEquals(Long.valueOf(1786100000000L), news.updateAt.get());

		Result<News> unknown = new Result<News>();
		CMSSDK.getNewsDetails("none", unknown);
		// An unknown id ends in onFailed with a non-null error and no value.
		assertTrue(unknown.await().error != null);
	}

	@Test
	public void commentsComeNewestFirstByPage() throws Exception {
		// Two comments by the same custom user both succeed. Newest first, page 0 of size 1 is
		// "second", and offset 1 leaves only "first".
		assertNull(comment("a3", 1, "ann", "first").error);
		assertNull(comment("a3", 1, "ann", "second").error);
		assertEquals("second", comments("a3", 0, 1).get(0).content.get());
		ArrayList<Comment> rest = comments("a3", 1, 5);
		assertEquals(1, rest.size());
		assertEquals("first", rest.get(0).content.get());
	}

	@Test
	public void commentsFromEachKindOfUserAndTheirFailures() throws Exception {
		// On a1, anonymous and custom comments succeed, the signed-in one fails while nobody is
		// signed in, and empty content fails. The three newest afterwards are alice's, bob's and
		// the anonymous one, so the failed comments were not stored.
		assertNull(comment("a1", 0, null, "anonymous").error);
		assertNull(comment("a1", 1, "bob", "custom").error);
		assertTrue(comment("a1", 2, null, "nobody signed in").error != null);
		assertTrue(comment("a1", 1, "bob", "").error != null);
		UMSSDK.signIn("alice", "token-alice");
		assertNull(comment("a1", 2, null, "signed in").error);

		ArrayList<Comment> list = comments("a1", 0, 3);
		assertEquals("alice", list.get(0).uid.get());
		// The helper passes a null uid and nickname for as 2, so "Alice" and the uid come from the
		// signed-in profile, not from the comment.
		assertEquals("Alice", list.get(0).nickname.get());
		assertEquals("bob", list.get(1).uid.get());
		assertEquals("BOB", list.get(1).nickname.get());
		assertEquals("bob.png", list.get(1).avatar.get());
		// No uid was given for the anonymous comment, yet it is stored with a 32-character uid.
		assertEquals(32, list.get(2).uid.get().length());
		assertEquals("anonymous", list.get(2).content.get());
	}

	@Test
	public void loginFollowsTheSignInSdk() throws Exception {
		assertFalse(CMSSDK.hasLoginWithUMSSDK());
		UMSSDK.signIn("alice", "token-alice");
		assertTrue(CMSSDK.hasLoginWithUMSSDK());
	}

	/** Likes from each kind of user, the liked checks, and a Query that the caller runs itself. */
	@Test
	public void likesFromEachKindOfUserAreSeenByTheirChecks() throws Exception {
		// No other test likes a2, so each liked check starts false and turns true only after its
		// own like.
		News news = news("a2");
		assertFalse(TestHost.liked(0, news, null));
		Result<Void> anonymous = new Result<Void>();
		CMSSDK.likeNewsFromAnonymousUser(news, anonymous);
		assertNull(anonymous.await().error);
		assertTrue(TestHost.liked(0, news, null));

		assertFalse(TestHost.liked(1, news, "carol"));
		Result<Void> custom = new Result<Void>();
		CMSSDK.likeNewsFromCustomUser(news, "carol", "carol.png", "Carol", custom);
		assertNull(custom.await().error);
		assertTrue(TestHost.liked(1, news, "carol"));
		// An empty user id is not carol, so it stays false after carol's like.
		assertFalse(TestHost.liked(1, news, ""));

		UMSSDK.signIn("alice", "token-alice");
		assertFalse(TestHost.liked(2, news, null));
		Result<Void> signedIn = new Result<Void>();
		CMSSDK.likeNewsFromUMSSDKUser(news, signedIn);
		assertNull(signedIn.await().error);
		assertTrue(TestHost.liked(2, news, null));

		// query() posts on this thread and returns JSON text. Hashon turns it into a map whose
		// "list" holds the like rows, and each row also carries the liked news title.
		String json = CMSSDK.getQuery(QueryView.LIKE).condition(Condition.eq("userId",
				Text.valueOf("carol"))).query();
		ArrayList<HashMap<String, Object>> rows = (ArrayList<HashMap<String, Object>>) new Hashon()
				.fromJson(json).get("list");
		Like like = new Like();
		like.parseFromMap(rows.get(0));
		assertEquals("Carol", like.nickname.get());
		assertEquals("carol.png", like.avatar.get());
		assertEquals("Inside a chip factory", like.title.get());
	}

	@Test
	public void recommendedNewsShareACategory() throws Exception {
		Result<ArrayList<News>> result = new Result<ArrayList<News>>();
		// Recommendations beside a1 are other news sharing one of its categories, newest first.
		// Offset and count of 0 still return both a4 and a2.
		CMSSDK.getRecommendNews("a1", 0, 0, result);
		assertEquals("a4 a2", ids(result.await().value));
	}

	@Test
	public void aSecondLikeInsideTheCachedFrequencyIsTooFrequent() throws Exception {
		CMSSDK.hasLoginWithUMSSDK();
		// The repository is built only once ConfigCache holds a config, so erin's second like
		// falls inside the cached frequency and fails with TooFrequentRequestsException.
		TestHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigCache.getCachedConfig() != null;
			}
		});
		CmsRepository repository = new CmsRepository();
		News news = news("a4");
		Result<Void> first = new Result<Void>();
		repository.likeNewsAsUser(news, "erin", null, null, first);
		assertNull(first.await().error);
		Result<Void> second = new Result<Void>();
		repository.likeNewsAsUser(news, "erin", null, null, second);
		assertTrue(second.await().error instanceof TooFrequentRequestsException);
	}

}
