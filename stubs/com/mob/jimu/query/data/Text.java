// Stand-in for a text value in a query condition.
package com.mob.jimu.query.data;

public class Text {

	public final String value;

	private Text(String value) {
		this.value = value;
	}

	public static Text valueOf(String value) {
		return new Text(value);
	}

}
