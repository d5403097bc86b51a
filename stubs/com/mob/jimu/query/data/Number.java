// Stand-in for a number value in a query condition.
package com.mob.jimu.query.data;

public class Number {

	public final int value;

	private Number(int value) {
		this.value = value;
	}

	public static Number valueOf(int value) {
		return new Number(value);
	}

}
