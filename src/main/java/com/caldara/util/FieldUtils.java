/*
 * Reads and writes object fields by reflection, converting between strings and each field's
 * declared type. Each method makes the field accessible and then branches on its type. A type with
 * no branch is left unchanged on write and yields null on read.
 */
package com.caldara.util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FieldUtils {
	/**
	 * Parses fieldValue into the field's type. A numeric parse failure throws
	 * NumberFormatException to the caller, and an empty string for a char field throws at
	 * charAt(0). A Character wrapper field matches no branch and is left unchanged.
	 */
	public static void setValueToFiled(Field field, Object obj, String fieldValue) throws IllegalArgumentException, IllegalAccessException {

		field.setAccessible(true);

		Class<?> fieldType = field.getType();

		if (int.class == fieldType || Integer.class == fieldType) {
			Integer value = Integer.parseInt(fieldValue);
			field.set(obj, value);
		} else if (String.class == fieldType) {
			field.set(obj, fieldValue);
		} else if (long.class == fieldType || Long.class == fieldType) {
			Long value = Long.parseLong(fieldValue);
			field.set(obj, value);
		} else if (float.class == fieldType || Float.class == fieldType) {
			Float value = Float.parseFloat(fieldValue);
			field.set(obj, value);
		} else if (short.class == fieldType || Short.class == fieldType) {
			Short value = Short.parseShort(fieldValue);
			field.set(obj, value);
		} else if (double.class == fieldType || Double.class == fieldType) {
			Double value = Double.parseDouble(fieldValue);
			field.set(obj, value);
		} else if (char.class == fieldType) {
			Character value = fieldValue.charAt(0);
			field.set(obj, value);
		} else if (Date.class == fieldType) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(fieldValue);
				field.set(obj, date);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(Boolean.class == fieldType || boolean.class == fieldType){
			field.set(obj, Boolean.parseBoolean(String.valueOf(fieldValue)));
		}
	}

	/**
	 * Resets the field to a zero value: 0 for numbers, an empty string for String, null for Date
	 * and false for the Boolean wrapper. Primitive boolean and char fields are not changed.
	 */
	public static void setDefValueToFiled(Field field, Object obj) throws IllegalArgumentException, IllegalAccessException {
		field.setAccessible(true);
		Class<?> fieldType = field.getType();
		if (int.class == fieldType || Integer.class == fieldType) {
			Integer value = 0;
			field.set(obj, value);
		} else if (String.class == fieldType) {
			field.set(obj, "");

		} else if (long.class == fieldType || Long.class == fieldType) {
			Long value = Long.parseLong("0");
			field.set(obj, value);
		} else if (float.class == fieldType || Float.class == fieldType) {
			Float value = Float.parseFloat("0");
			field.set(obj, value);
		} else if (short.class == fieldType || Short.class == fieldType) {
			Short value = Short.parseShort("0");
			field.set(obj, value);
		} else if (double.class == fieldType || Double.class == fieldType) {
			Double value = Double.parseDouble("0");
			field.set(obj, value);
		} else if (Date.class == fieldType) {
			Date date = null;
			try {
				field.set(obj, date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(Boolean.class == fieldType){
			field.set(obj, false);
		}
	}

	/**
	 * Returns String and Character fields as text, where a null value becomes the string "null".
	 * Boxed and primitive int, boolean, long, float and double fields are returned as read. Any
	 * other type yields null.
	 */
	public static Object getFieldValue(Field field, Object obj) throws Exception {
		field.setAccessible(true);
		Class<?> fildType = field.getType();
		Object value = null;
		if (String.class == fildType || Character.class == fildType) {
			value = String.valueOf(field.get(obj));
		}
		if (Integer.class == fildType || int.class == fildType) {
			value = field.get(obj);
		}
		if (Boolean.class == fildType || boolean.class == fildType) {
			value = field.get(obj);
		}
		if (Long.class == fildType || long.class == fildType) {
			value = field.get(obj);
		}
		if (Float.class == fildType || float.class == fildType) {
			value = field.get(obj);
		}
		if (Double.class == fildType || double.class == fildType) {
			value = field.get(obj);
		}

		return value;

	}
}
