/*
 * Static entry point that forwards every public call to one shared CmsRepository, which is created
 * on first use and then reused. Each method calls initService first, so callers need no setup step
 * and may start with any method. Results of the asynchronous operations come back through the
 * supplied Callback rather than as return values; only getQuery and hasLoginWithUMSSDK return
 * directly. The like, comment and liked-check variants differ only in which repository method they
 * call and which user fields they pass.
 */
package com.mob.cms;

import com.mob.cms.biz.CmsRepository;
import com.mob.jimu.query.Query;

import java.util.ArrayList;

public class CMSSDK {
	
	/**
	 * Shared by all methods; null until the first call reaches initService.
	 */
	private static CmsRepository service;
	/**
	 * Creates the repository only when none exists yet, so later calls reuse the same instance and
	 * any state it holds.
	 */
	private static void initService() {
		if (service == null) {
			service = new CmsRepository();
		}
	}
	
	public static Query getQuery(QueryView view) {
		initService();
		return service.buildQuery(view);
	}
	
	public static void likeNewsFromUMSSDKUser(final News news, final Callback<Void> callback) {
		initService();
		service.likeNews(news, callback);
	}
	
	public static void likeNewsFromCustomUser(final News news, final String userId,
			final String userIcon, final String userNick, final Callback<Void> callback) {
		initService();
		service.likeNewsAsUser(news, userId, userNick, userIcon, callback);
	}
	
	public static void likeNewsFromAnonymousUser(final News news, final Callback<Void> callback) {
		initService();
		// Anonymous likes reuse the custom-user path with the user id, nickname and icon all null.
		service.likeNewsAsUser(news, null, null, null, callback);
	}
	
	public static void commentNewsFromUMSSDKUser(final News news, final Comment comment,
			final Callback<Void> callback) {
		initService();
		service.commentNews(news, comment, callback);
	}
	
	public static void commentNewsFromCustomUser(final News news, final Comment comment,
			final Callback<Void> callback) {
		initService();
		service.commentNewsAsUser(news, comment, callback);
	}
	
	public static void commentNewsFromAnonymousUser(final News news, final Comment comment,
			final Callback<Void> callback) {
		initService();
		service.commentNewsAsUser(news, comment, callback);
	}
	
	public static void getCategories(final Callback<ArrayList<Category>> callback) {
		initService();
		service.loadCategories(callback);
	}
	
	public static void getNews(final Category category,
			final News.ArticleType articleType, final String[] tags,
			int page, int count, final Callback<ArrayList<News>> callback) {
		initService();
		service.loadNewsList(category, articleType, tags, page, count, callback);
	}
	
	public static void getNewsDetails(final String newsId, final Callback<News> callback) {
		initService();
		service.loadNews(newsId, callback);
	}
	
	public static void getComments(final News news, final int page, final int count,
			final Callback<ArrayList<Comment>> callback) {
		initService();
		service.loadComments(news, page, count, callback);
	}
	
	public static boolean hasLoginWithUMSSDK() {
		initService();
		return service.isLoggedIn();
	}
	
	public static void hasUMSSDKUserLikedTheNews(final News news, final Callback<Boolean> callback) {
		initService();
		// Passes a null user id, exactly as hasAnonymousUserLikedTheNews does.
		service.checkLiked(news, null, callback);
	}
	
	public static void hasCustomUserLikedTheNews(final News news, final String userId,
			final Callback<Boolean> callback) {
		initService();
		service.checkLiked(news, userId, callback);
	}
	
	public static void hasAnonymousUserLikedTheNews(final News news, final Callback<Boolean> callback) {
		initService();
		service.checkLiked(news, null, callback);
	}
	
	public static void getRecommendNews(final String newsId, final int newsType, final int position,
			final Callback<ArrayList<News>> callback) {
		initService();
		service.loadRecommendNews(newsId, newsType, position, callback);
	}
	
}
