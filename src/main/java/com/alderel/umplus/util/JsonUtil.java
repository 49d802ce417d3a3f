/*
 * Turns JSON text into beans by reflection: parseJson parses the text, and toBean walks each key,
 * finds a matching one-argument setter, converts the value to the setter's parameter type and
 * recurses into nested objects and lists of objects. Keys without a setter and JSON nulls are
 * skipped, leaving those fields at their defaults.
 */
package com.alderel.umplus.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtil {

	/**
	 * Fills a bean of the given class from a JSON object: each key goes to the setter of the same
	 * name, whatever the case of its first letter ("Result" to setResult). Lists take the element
	 * class their setter declares.
	 */
	public static <T> T parseJson(String json, Class<T> cls) throws Exception {
		return toBean(JSONObject.fromObject(json), cls);
	}

	private static <T> T toBean(JSONObject jo, Class<T> cls) throws Exception {
		T bean = cls.newInstance();
		Iterator<?> keys = jo.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Method setter = findSetter(cls, key);
			if (setter == null) {
				continue;
			}
			Object value = jo.get(key);
			Class<?> type = setter.getParameterTypes()[0];
			if (value == null || value instanceof JSONNull
					|| (value instanceof JSONObject && ((JSONObject) value).isNullObject())) {
				continue;
			}
			if (type == String.class) {
				setter.invoke(bean, String.valueOf(value));
			} else if (type == int.class || type == Integer.class) {
				// Parses the value's text, so 12 and "12" both give 12, but "" or "1.5" throws
				// NumberFormatException out of parseJson.
				setter.invoke(bean, Integer.parseInt(String.valueOf(value)));
			} else if (type == boolean.class || type == Boolean.class) {
				// Any text but "true" in any case, such as "1", becomes false.
				setter.invoke(bean, Boolean.parseBoolean(String.valueOf(value)));
			} else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
				Type elemType = ((ParameterizedType) setter.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (Object elem : (JSONArray) value) {
					if (elem instanceof JSONObject) {
						list.add(toBean((JSONObject) elem, (Class<?>) elemType));
					} else {
						list.add(elem);
					}
				}
				setter.invoke(bean, list);
			} else if (value instanceof JSONObject) {
				setter.invoke(bean, toBean((JSONObject) value, type));
			}
		}
		return bean;
	}

	private static Method findSetter(Class<?> cls, String key) {
		for (Method m : cls.getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + key)) {
				return m;
			}
		}
		return null;
	}
}
