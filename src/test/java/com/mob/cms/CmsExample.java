/*
 * Walks through the CMSSDK jobs in one Robolectric run and prints each outcome instead of
 * asserting it. Every asynchronous job is handed a TestHost.Result, and await idles the main
 * looper until onSuccess or onFailed has run, so the value or error is ready to print. State
 * carries from step to step. The last category feeds the news lists, the first news that opens
 * comments is the target of later comments and likes, and signing alice in through UMSSDK partway
 * through changes what the signed-in jobs do. The leading number on each printed line tags the
 * kind of job.
 */
package com.mob.cms;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.mob.MobSDK;
import com.mob.cms.TestHost.Result;
import com.mob.cms.biz.CmsRepository;
import com.mob.cms.biz.ConfigCache;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.data.Text;
import com.mob.tools.utils.Data;
import com.mob.ums.UMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The library's caller: goes through every CMSSDK job against the content-server stand-in and
 * prints what each returns. Run it with `mvn -q test -Dtest=CmsExample` (-Dcms.data=PATH for
 * another data file); the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsExample {

	/**
	 * Reports only success or failure: a failed job prints its Throwable, and any value is
	 * ignored.
	 */
	private static void print(String job, Result<?> result) {
		System.out.println(job + ": " + (result.error != null ? "failed, " + result.error : "ok"));
	}

	/**
	 * Joins the id, quoted title and type of each news, each followed by ", ". An empty list gives
	 * an empty string, and a news fetched without its type prints null for it.
	 */
	private static String describe(ArrayList<News> list) {
		StringBuilder text = new StringBuilder();
		for (News news : list) {
			text.append(news.id.get()).append(" \"").append(news.title.get()).append("\" ")
					.append(news.type.get()).append(", ");
		}
		return text.toString();
	}

	/**
	 * Starts getNews with a fresh Result and idles until it completes. If the job fails, the
	 * Result's value stays unset, so the caller gets null rather than an exception.
	 */
	private static ArrayList<News> news(Category category, News.ArticleType type, String[] fields,
			int offset, int count) throws Exception {
		Result<ArrayList<News>> result = new Result<ArrayList<News>>();
		CMSSDK.getNews(category, type, fields, offset, count, result);
		return result.await().value;
	}

	@Test
	public void run() throws Exception {
		TestHost.start(System.getProperty("cms.data", "stubs/cms-data.json"));
		MobSDK.init(RuntimeEnvironment.getApplication(), "exampleappkey");

		Result<ArrayList<Category>> categories = new Result<ArrayList<Category>>();
		CMSSDK.getCategories(categories);
		for (Category category : categories.await().value) {
			System.out.println("1 category " + category.id.get() + " \"" + category.name.get()
					+ "\" order " + category.order.get() + ", " + category.articleNumber.get() + " articles");
		}
		// Takes the last category. With the default data that is tech, the second of two. An empty
		// list would give index -1 and throw.
		Category category = categories.value.get(categories.value.size() - 1);

		// These are three lists of the same category: all types, NORMAL only, and only the id and
		// title fields starting at offset 1 with count 1. With the default data CmsJobsTest
		// expects a4 a2 a1, then a4 a1, then a2 with a null type.
		System.out.println("2 news of " + category.id.get() + ": " + describe(news(category, null, null, 0, 10)));
		System.out.println("2 only NORMAL: " + describe(news(category, News.ArticleType.NORMAL, null, 0, 10)));
		System.out.println("2 fields id, title, offset 1, count 1: "
				+ describe(news(category, null, new String[] {"id", "title"}, 1, 1)));

		// Keeps the first listed news whose openingComment is true. If none has it, newsId stays
		// null and the details job below is given a null id.
		String newsId = null;
		for (News item : news(category, null, null, 0, 10)) {
			if (newsId == null && item.openingComment.get()) {
				newsId = item.id.get();
			}
		}
		Result<News> details = new Result<News>();
		CMSSDK.getNewsDetails(newsId, details);
		News news = details.await().value;
		System.out.println("3 details of " + newsId + ": " + news.parseToMap());
		Result<News> unknown = new Result<News>();
		// An id the server does not know ends in onFailed, so print shows the error instead of a
		// value.
		CMSSDK.getNewsDetails("no-such-id", unknown);
		print("3 details of an unknown id", unknown.await());

		System.out.println("7 hasLoginWithUMSSDK: " + CMSSDK.hasLoginWithUMSSDK());
		Comment comment = new Comment();
		comment.content.set("Nice read");
		Result<Void> result = new Result<Void>();
		// The uid in the label is read before result.await() runs, because Java evaluates
		// arguments left to right. It therefore shows whatever the job set on the comment before
		// returning.
		CMSSDK.commentNewsFromAnonymousUser(news, comment, result);
		print("5 anonymous comment, uid " + comment.uid.get(), result.await());
		comment = new Comment();
		comment.uid.set("bob");
		comment.nickname.set("Bob");
		comment.avatar.set("https://img.example.com/bob.png");
		comment.content.set("Agreed");
		// Assigning a new Result inside each call matters, because a reused Result has done set
		// already and await would return at once with the old outcome.
		CMSSDK.commentNewsFromCustomUser(news, comment, result = new Result<Void>());
		print("5 custom user comment", result.await());
		// The comment still carries bob's uid, yet this job is expected to fail because no UMSSDK
		// user is signed in yet. CmsJobsTest asserts an error for the same case.
		CMSSDK.commentNewsFromUMSSDKUser(news, comment, result = new Result<Void>());
		print("5 signed-in comment while nobody is signed in", result.await());
		// Empty content is refused: CmsJobsTest expects an error here.
		comment.content.set("");
		CMSSDK.commentNewsFromCustomUser(news, comment, result = new Result<Void>());
		print("5 empty comment", result.await());

		// TestHost.liked picks the check by its first argument: 0 is the anonymous user, 1 a
		// custom user id, 2 the signed-in user.
		System.out.println("8 anonymous user liked before: " + TestHost.liked(0, news, null));
		CMSSDK.likeNewsFromAnonymousUser(news, result = new Result<Void>());
		print("6 anonymous like", result.await());
		System.out.println("8 anonymous user liked after: " + TestHost.liked(0, news, null));
		// CmsJobsTest expects false for an empty user id, which is not taken to be carol.
		System.out.println("8 custom user carol liked before: " + TestHost.liked(1, news, "carol")
				+ ", empty user id: " + TestHost.liked(1, news, ""));
		CMSSDK.likeNewsFromCustomUser(news, "carol", "https://img.example.com/carol.png", "Carol",
				result = new Result<Void>());
		print("6 custom user like", result.await());
		System.out.println("8 custom user carol liked after: " + TestHost.liked(1, news, "carol"));

		// From here UMSSDK has a signed-in user, so the signed-in comment and like jobs act for
		// alice.
		UMSSDK.signIn("alice", "token-alice");
		System.out.println("7 hasLoginWithUMSSDK after signing in: " + CMSSDK.hasLoginWithUMSSDK());
		comment.content.set("Signed in and commenting");
		CMSSDK.commentNewsFromUMSSDKUser(news, comment, result = new Result<Void>());
		print("5 signed-in comment", result.await());
		System.out.println("8 signed-in user liked before: " + TestHost.liked(2, news, null));
		CMSSDK.likeNewsFromUMSSDKUser(news, result = new Result<Void>());
		print("6 signed-in like", result.await());
		System.out.println("8 signed-in user liked after: " + TestHost.liked(2, news, null));

		Result<ArrayList<Comment>> comments = new Result<ArrayList<Comment>>();
		// Comments come newest first, so alice's signed-in comment should lead this list.
		CMSSDK.getComments(news, 0, 10, comments);
		for (Comment c : comments.await().value) {
			System.out.println("4 comment " + c.id.get() + " by " + c.uid.get() + " (" + c.nickname.get()
					+ ", " + c.avatar.get() + "): \"" + c.content.get() + "\" at " + c.updateAt.get());
		}

		Result<ArrayList<News>> recommended = new Result<ArrayList<News>>();
		CMSSDK.getRecommendNews(newsId, 0, 0, recommended);
		System.out.println("9 recommended beside " + newsId + ": " + describe(recommended.await().value));

		// getQuery returns a Query that this thread posts itself; query() gives back the server's
		// JSON text of matching like rows, printed as is.
		System.out.println("10 query of likes on " + newsId + ": " + CMSSDK.getQuery(QueryView.LIKE)
				.condition(Condition.eq("articleId", Text.valueOf(newsId))).query());

		// The repository below is built only after ConfigCache holds a config, so its likes run
		// under the cached frequency limit.
		TestHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigCache.getCachedConfig() != null;
			}
		});
		CmsRepository restarted = new CmsRepository();
		// Erin likes the same news twice in a row. CmsJobsTest expects the second like, inside the
		// cached frequency, to fail with TooFrequentRequestsException.
		for (int i = 1; i <= 2; i++) {
			restarted.likeNewsAsUser(news, "erin", "Erin", null, result = new Result<Void>());
			print("11 like " + i + " with the cached config", result.await());
		}

		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text ends in the id draft-7, but its prefix is not Data.MD5 of that id, so the list
		// below is fetched as an ordinary list.
		clipboard.setPrimaryClip(ClipData.newPlainText("preview", "0123456789abcdef0123456789abcdefdraft-7"));
		System.out.println("12 news with a clipboard that is no preview: " + describe(news(category, null, null, 0, 1)));
		// Data.MD5 of the id followed by the id forms the preview text. Its effect shows only in
		// the request line the server logs, not in the printed list.
		clipboard.setPrimaryClip(ClipData.newPlainText("preview", Data.MD5("draft-7") + "draft-7"));
		System.out.println("12 news with a preview on the clipboard (see the server's request line): "
				+ describe(news(category, null, null, 0, 1)));
	}

}
