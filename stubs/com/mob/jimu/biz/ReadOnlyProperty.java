// Stand-in for a named, typed read-only property: get() returns what onGet() gives.
package com.mob.jimu.biz;

public class ReadOnlyProperty<T> {

	private final String name;
	private final Class<T> type;

	public ReadOnlyProperty(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public T get() {
		return type.cast(onGet());
	}

	protected Object onGet() {
		return null;
	}

}
