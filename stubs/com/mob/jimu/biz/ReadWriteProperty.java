// Stand-in for a named, typed property that holds the value it is set to.
package com.mob.jimu.biz;

public class ReadWriteProperty<T> extends ReadOnlyProperty<T> {

	private T value;

	public ReadWriteProperty(String name, Class<T> type) {
		super(name, type);
	}

	public void set(T value) {
		this.value = value;
	}

	protected Object onGet() {
		return value;
	}

}
