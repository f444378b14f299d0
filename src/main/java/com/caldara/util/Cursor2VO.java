/*
 * Maps database rows onto objects by reflection. getFields indexes a class's writable instance
 * fields by lower-case name; cursor2VOList matches each cursor column to one of them once, then
 * creates one instance per row and copies values through setField, which converts by the field's
 * declared type. DBPreferBeanHelper reuses getFields and setField for single rows.
 */
package com.caldara.util;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 把查询结果的每一行变成一个对象：列名与字段名相同(不分大小写)的列写进该字段
 */
public class Cursor2VO {
	/**
	 * voClass 需有无参构造函数；字段可以是任意可见性，static 和 final 字段不填。
	 * voClass 为 null 表示语句没有结果行(如 DELETE)：只执行语句，返回空列表
	 */
	public static <T> List<T> cursor2VOList(Cursor c, Class<T> voClass) throws Exception {
		List<T> list = new ArrayList<T>();
		if (voClass == null) {
			// rawQuery 的语句在第一次取行时才真正执行
			c.moveToFirst();
			return list;
		}
		Map<String, Field> fields = getFields(voClass);
		String[] columns = c.getColumnNames();
		Field[] target = new Field[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Columns are lower-cased with Locale.US to match the getFields keys, e.g. a column
			// UID fills a field uid; a column with no field gets null and is skipped for every
			// row.
			target[i] = fields.get(columns[i].toLowerCase(Locale.US));
		}
		// Iteration assumes the cursor is still before its first row; each row gets a fresh
		// instance from the no-argument constructor.
		while (c.moveToNext()) {
			T vo = voClass.getDeclaredConstructor().newInstance();
			for (int i = 0; i < columns.length; i++) {
				if (target[i] != null) {
					setField(vo, target[i], c, i);
				}
			}
			list.add(vo);
		}
		return list;
	}

	/**
	 * 类及其父类(到 Object 为止，不含 DBPreferBeanHelper 自身)的实例字段，按小写字段名索引；子类字段优先
	 */
	static Map<String, Field> getFields(Class<?> cls) {
		Map<String, Field> fields = new HashMap<String, Field>();
		for (Class<?> k = cls; k != null && k != Object.class && k != DBPreferBeanHelper.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || f.isSynthetic())
					continue;
				String key = f.getName().toLowerCase(Locale.US);
				// The walk goes from subclass to superclass and the first name seen wins, so a
				// subclass field hides a superclass field of the same name.
				if (!fields.containsKey(key)) {
					f.setAccessible(true);
					fields.put(key, f);
				}
			}
		}
		return fields;
	}

	static void setField(Object vo, Field f, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (c.isNull(i)) {
			// 空值只清空对象类型的字段，基本类型保持默认值
			if (!t.isPrimitive())
				f.set(vo, null);
			return;
		}
		// Types not listed, such as char or other objects, are left untouched; booleans are read
		// as integers, where any non-zero value is true.
		if (t == int.class || t == Integer.class)
			f.set(vo, c.getInt(i));
		else if (t == long.class || t == Long.class)
			f.set(vo, c.getLong(i));
		else if (t == double.class || t == Double.class)
			f.set(vo, c.getDouble(i));
		else if (t == float.class || t == Float.class)
			f.set(vo, c.getFloat(i));
		else if (t == short.class || t == Short.class)
			f.set(vo, c.getShort(i));
		else if (t == boolean.class || t == Boolean.class)
			f.set(vo, c.getInt(i) != 0);
		else if (t == String.class)
			f.set(vo, c.getString(i));
		else if (t == byte[].class)
			f.set(vo, c.getBlob(i));
	}
}
