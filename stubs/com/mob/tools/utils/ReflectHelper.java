// Stand-in for the reflection helper: loads classes, remembers them by simple name and calls their
// static methods.
package com.mob.tools.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ReflectHelper {

	private static final HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();

	/** Throws ClassNotFoundException when the class is absent. */
	public static synchronized void importClass(String className) throws ClassNotFoundException {
		Class<?> clazz = Class.forName(className);
		classes.put(clazz.getSimpleName(), clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T invokeStaticMethod(String simpleName, String methodName, Object... args)
			throws Throwable {
		Class<?> clazz;
		synchronized (ReflectHelper.class) {
			clazz = classes.get(simpleName);
		}
		if (clazz == null) {
			throw new ClassNotFoundException(simpleName);
		}
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterTypes().length == args.length) {
				return (T) method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(simpleName + "." + methodName);
	}

}
