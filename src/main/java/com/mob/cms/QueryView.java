/*
 * Names the five data views a query can target, each holding a fixed table name that getName
 * returns.
 */
package com.mob.cms;

public enum QueryView {
	
	CATEGORY("cms_category"),
	
	NEWS("cms_article"),
	
	COMMENT("cms_article_comments"),
	
	LIKE("cms_article_praise"),
	
	RECOMMEND("cms_article_recommend");
	
	private String tableName;
	private QueryView(String tableName) {
		this.tableName = tableName;
	}
	
	public String getName() {
		return tableName;
	}
	
}
