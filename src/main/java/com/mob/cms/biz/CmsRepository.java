/*
 * Exposes the CMS operations to app code. The constructor sets up the protocol, creates the logger
 * and loads the configuration, so queries and writes work right after construction. Write calls
 * delegate to CmsProtocol and report success with null, or the error through onFailed. Each load
 * method runs on its own thread: it builds a query for a view, sets conditions, sorting and
 * paging, runs it, and parses the list field of the JSON reply into model objects. It then posts
 * onSuccess or onFailed through UIHandler.
 */
package com.mob.cms.biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.cms.Callback;
import com.mob.cms.Category;
import com.mob.cms.Comment;
import com.mob.cms.Like;
import com.mob.cms.News;
import com.mob.cms.QueryView;
import com.mob.jimu.biz.BizCallback;
import com.mob.jimu.query.Condition;
import com.mob.jimu.query.Query;
import com.mob.jimu.query.Sort;
import com.mob.jimu.query.data.Text;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class CmsRepository {
	/**
	 * Shared by every call; buildQuery and the write methods rely on the configuration loaded in
	 * the constructor.
	 */
	private CmsProtocol protocol;

	public CmsRepository() {
		// The business key is the lowercased SDK tag.
		protocol = new CmsProtocol("CMSSDK".toLowerCase());
		// The logger exists before loadConfig starts its background fetch, whose failure is logged
		// through CmsLogger.getInstance.
		CmsLogger.create();
		protocol.loadConfig();
	}
	
	/** Builds a query instance through which data can be queried later. 
	 * <br>
	 * 创建一个查询实例，通过查询实例可以查询数据 
	 */
	public Query buildQuery(QueryView view) {
		// Returns null when the view has no configured entry.
		return protocol.buildQuery(view);
	}
	
	/** 
	 * to thumb up news as anonymous user 
	 * <br> 
	 * 匿名赞一篇资讯.
	 */
	public void likeNews(News news, final Callback<Void> callback) {
		// Any server result is dropped, and success is reported with a null value.
		protocol.likeNews(news, new BizCallback() {
			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
			
			public void onResultOk(Object result) {
				callback.onSuccess(null);
			}
		});
	}
	
	/** 
	 * to thumb up news as other user 
	 * <br>
	 * 以第三方用户必要的用户信息为他人赞一篇资讯  
	 */
	public void likeNewsAsUser(News news,String customUserId,String nickName,String avatar,final Callback<Void> callback) {
		// The user id falls back to the per-device default inside the protocol when customUserId
		// is null.
		protocol.likeNewsAsUser(news,customUserId,nickName,avatar, new BizCallback() {
			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
			
			public void onResultOk(Object result) {
				callback.onSuccess(null);
			}
		});
	}
	
	/** 
	 * to comment news as anonymous user 
	 * <br>
	 * 匿名评论一篇资讯.
	 */
	public void commentNews(News news, Comment comment, final Callback<Void> callback) {
		// A refused request arrives here as TooFrequentRequestsException through onResultError.
		protocol.commentNews(news, comment, new BizCallback() {
			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
			
			public void onResultOk(Object result) {
				callback.onSuccess(null);
			}
		});
	}
	
	/** 
	 * to comment news as other user 
	 * <br>
	 * 以第三方用户必要的用户信息为他人评论一篇资讯 
	 * */
	public void commentNewsAsUser(News news, Comment comment, final Callback<Void> callback) {
		protocol.commentNewsAsUser(news,comment, new BizCallback() {
			public void onResultError(Throwable t) {
				callback.onFailed(t);
			}
			
			public void onResultOk(Object result) {
				callback.onSuccess(null);
			}
		});
	}
	
	/** 
	 * to load category of cms.
	 * <br> 
	 * 查询资讯分类.
	 * */
	public void loadCategories(final Callback<ArrayList<Category>> callback) {
		// Results are sorted by order and then by article count, and the size of Integer.MAX_VALUE
		// returns every category in one page.
		new Thread() {
			public void run() {
				try {
					Category temp = new Category();
					Query q = buildQuery(QueryView.CATEGORY);
					q.sort(Sort.asc(temp.order.getName()), Sort.asc(temp.articleNumber.getName()));
					q.size(Integer.MAX_VALUE);
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
					final ArrayList<Category> ret = new ArrayList<Category>();
					// A reply without a list field makes this loop throw, which ends in onFailed.
					for (HashMap<String, Object> obj : list) {
						Category cate = new Category();
						cate.parseFromMap(obj);
						ret.add(cate);
					}
					
					// Posting through UIHandler makes callback run on the handler's thread, not on
					// this worker.
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(ret);
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}
	
	/** 
	 * to load news from cms
	 * <br>
	 * 查询资讯列表 
	 * */
	public void loadNewsList(final Category category,final News.ArticleType type, final String[] fieldsToInclude,final int offset,final int size,final Callback<ArrayList<News>> callback) {
		new Thread() {
			public void run() {
				try {
					News temp = new News();
					Query q = buildQuery(QueryView.NEWS);
					// With no type, only the category filter applies; otherwise it is ANDed with
					// equality on the type code.
					if (type == null) {
						q.condition(Condition.in(temp.categories.getName(), Text.valueOf(category.id.get())));
					} else {
						q.condition(Condition.and(Condition.in(temp.categories.getName(), Text.valueOf(category.id.get())),
						Condition.eq(temp.type.getName(), com.mob.jimu.query.data.Number.valueOf(type.code()))));
					}
					// A null fieldsToInclude leaves the field selection unset.
					if (fieldsToInclude != null) {
						q.fields(fieldsToInclude);
					}
					// Newest first by update time; offset and size are passed on as given.
					q.sort(Sort.desc(temp.updateAt.getName()));
					q.offset(offset);
					q.size(size);
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
					final ArrayList<News> ret = new ArrayList<News>();
					for (HashMap<String, Object> obj : list) {
						News news = new News();
						news.parseFromMap(obj);
						ret.add(news);
					}
					
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(ret);
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}
	
	/** 
	 * to load the details of a news 
	 * <br>
	 * 查询资讯明细 
	 * */
	public void loadNews(final String newsId, final Callback<News> callback) {
		new Thread() {
			public void run() {
				try {
					final News news = new News();
					Query q = buildQuery(QueryView.NEWS);
					q.condition(Condition.eq(news.id.getName(), Text.valueOf(newsId)));
					q.sort(Sort.desc(news.updateAt.getName()));
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
					// An empty list makes get(0) throw, so an unknown id ends in onFailed.
					news.parseFromMap(list.get(0));
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(news);
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}
	
	/** 
	 * to load the comment of a news 
	 * <br>
	 * 查询评论列表 */
	public void loadComments(final News news, final int offset, final int size, final Callback<ArrayList<Comment>> callback) {
		new Thread() {
			public void run() {
				try {
					Comment comm = new Comment();
					Query q = buildQuery(QueryView.COMMENT);
					// Comments are matched on the news id and returned newest first.
					q.condition(Condition.eq(comm.news.getName(), Text.valueOf(news.id.get())));
					q.sort(Sort.desc(comm.updateAt.getName()));
					q.offset(offset);
					q.size(size);
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list= (ArrayList<HashMap<String, Object>>) res.get("list");
					final ArrayList<Comment> ret = new ArrayList<Comment>();
					for (HashMap<String, Object> obj : list) {
						Comment c = new Comment();
						c.parseFromMap(obj);
						ret.add(c);
					}
					
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(ret);
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}

	
	/** 
	 * to detect whether any account has logged in 
	 * <br>
	 * 检查用户是否登录了第三方帐号.
	 */
	public boolean isLoggedIn() {
		return UmsSession.hasLoginToken();
	}
	
	/** 
	 * to detect whether any account has thumbed up this news 
	 * <br>
	 * 检查用户/第三方用户，是否已经赞过这篇资讯.
	 * */
	public void checkLiked(final News news,final String customUserId, final Callback<Boolean> callback) {
		new Thread(){
			public void run() {
				// The user id is chosen in this order: customUserId, then the logged-in user's id,
				// then getDefaultUserId.
				String userIdStr=null;
				if(customUserId==null){
					if(UmsSession.hasLoginToken()){
						userIdStr=UmsSession.getLoginUserId();
					}else{
						userIdStr = protocol.getDefaultUserId();
					}
				}else{
					userIdStr = customUserId;
				}
				
				// An empty id reports false without running any query.
				if(TextUtils.isEmpty(userIdStr)){
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(false);
							return false;
						}
					});
					return;
				}
							
				try {
					boolean liked=false;
					Query q = buildQuery(QueryView.LIKE);
					
					// The server filters by news and user, and the loop below still checks each
					// record's userId field.
					q.condition(Condition.and(Condition.eq(new Like().news.getName(), Text.valueOf(news.id.get())),Condition.eq(new Like().uid.getName(), Text.valueOf(userIdStr))));
					q.size(Integer.MAX_VALUE);
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
					
					// A null list counts as not liked; only an exact userId match sets liked.
					if(list!=null){
						for (int i = 0,size = list.size(); i < size; i++) {
							HashMap<String, Object> likeRecord=list.get(i);
							if(userIdStr.equals(likeRecord.get("userId"))){
								liked=true;
								break;
							}
						}
					}
					
					final boolean result=liked;
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(result);
							return false;
						}
					});
					
					
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}
	
	/** 
	 * to load a list of news for recommendation 
	 * <br>
	 * 查询推荐资讯列表.
	 * */
	public void loadRecommendNews(final String newsId, final int offset, final int size, final Callback<ArrayList<News>> callback) {
		new Thread() {
			public void run() {
				try {
					final News news = new News();
					Query q = buildQuery(QueryView.RECOMMEND);
					// The recommendation view is filtered by the id of the source news.
					q.condition(Condition.eq(news.id.getName(), Text.valueOf(newsId)));
					// Negative offsets become 0 and sizes of 0 or less default to 50; for example,
					// offset -3 with size 0 queries offset 0 and size 50.
					int _offset = offset;
					if (_offset < 0) {
						_offset = 0;
					}
					q.offset(_offset);
					int _size = size;
					if (_size <= 0) {
						_size = 50;
					}
					q.size(_size);
					String json = q.query();
					HashMap<String, Object> res = new Hashon().fromJson(json);
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res.get("list");
					final ArrayList<News> ret = new ArrayList<News>();
					for (HashMap<String, Object> obj : list) {
						News n = new News();
						n.parseFromMap(obj);
						ret.add(n);
					}
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onSuccess(ret);
							return false;
						}
					});
				} catch (final Throwable t) {
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							callback.onFailed(t);
							return false;
						}
					});
				}
			}
		}.start();
	}

}
