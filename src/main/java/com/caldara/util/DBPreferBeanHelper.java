/*
 * Base class that stores a bean's own fields both as one database row and in one SharedPreferences
 * file. Fields come from Cursor2VO.getFields, which stops at this class, so the bookkeeping fields
 * here are never columns; they match columns by lower-case name. Callers must run init, then
 * setDatatableName, then addPrimaryKey before update, delete or loadFromDB, and key values are
 * read from the bean's fields on each call. The preferences file is named after the table and uses
 * field names as keys.
 */
package com.caldara.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caldara.db.DatabaseApi;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 数据表一行对应的 bean 的基类。子类的实例字段就是表的列(字段名即列名)，
 * init 之后用 setDatatableName 指定表、addPrimaryKey 指定主键列，
 * 然后 update/delete/loadFromDB 读写这一行；loadFromPref/clearPref 读写与表同名的 SharedPreferences。
 * 序列化时表名和主键随 bean 保存，dbApi 和 context 不保存，反序列化后先 init 再读写。
 */
public class DBPreferBeanHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * init 时由 DatabaseApi.getDataBaseApi(context) 得到
	 */
	public transient DatabaseApi dbApi;
	private transient Context context;
	private String tableName;
	/**
	 * Kept in insertion order, which is the order of the WHERE terms in keyWhere and of the values
	 * in keyArgs.
	 */
	private List<String> primaryKeys = new ArrayList<String>();

	public void init(Context context) {
		this.context = context;
		this.dbApi = DatabaseApi.getDataBaseApi(context);
	}

	/**
	 * createTableSql 不为 null 时先执行它建表(应带 IF NOT EXISTS)，为 null 表示表已由 DatabaseHelper 建好
	 */
	public void setDatatableName(String tableName, String createTableSql) {
		this.tableName = tableName;
		// The statement runs on every call, so it executes each time a bean is set up with it.
		if (createTableSql != null) {
			getDb().execSQL(createTableSql);
		}
	}

	/**
	 * 重复添加同一列只记一次
	 */
	public void addPrimaryKey(String column) {
		if (!primaryKeys.contains(column)) {
			primaryKeys.add(column);
		}
	}

	/**
	 * 保存本行：有主键时按主键更新，没有匹配的行就插入；没有主键时插入，与表中已有的唯一键冲突则替换
	 */
	public void update() {
		SQLiteDatabase db = getDb();
		ContentValues values = toContentValues(db);
		if (!primaryKeys.isEmpty()) {
			// update returns the number of changed rows; zero means no row matched the key values,
			// so control falls through to the insert, e.g. key id 5 with no row 5 inserts a new
			// row.
			if (db.update(tableName, values, keyWhere(), keyArgs()) > 0) {
				return;
			}
		}
		// CONFLICT_REPLACE removes any row that clashes on a unique or primary key before
		// inserting, so a duplicate does not make the insert fail.
		db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 保存本行，并把全部字段写进 SharedPreferences
	 */
	public void updateAll() {
		update();
		SharedPreferences.Editor editor = getPref().edit();
		// Every mapped field is written, not only table columns; a null value removes its key, and
		// byte arrays or other types are not stored.
		for (Field f : Cursor2VO.getFields(getClass()).values()) {
			try {
				Object v = f.get(this);
				String name = f.getName();
				if (v == null) {
					editor.remove(name);
				} else if (v instanceof Integer || v instanceof Short) {
					editor.putInt(name, ((Number) v).intValue());
				} else if (v instanceof Long) {
					editor.putLong(name, (Long) v);
				} else if (v instanceof Float) {
					editor.putFloat(name, (Float) v);
				} else if (v instanceof Double) {
					// Preferences have no double type, so doubles are stored as text and
					// loadFromPref parses them back.
					editor.putString(name, v.toString());
				} else if (v instanceof Boolean) {
					editor.putBoolean(name, (Boolean) v);
				} else if (v instanceof String) {
					editor.putString(name, (String) v);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	/**
	 * 按主键删除本行；没有主键时不删除
	 */
	public void delete() {
		// keyWhere would be empty here, and an empty where clause in SQLiteDatabase.delete removes
		// every row.
		if (primaryKeys.isEmpty()) {
			Log.w("DBPreferBeanHelper", tableName + ": delete needs a primary key");
			return;
		}
		getDb().delete(tableName, keyWhere(), keyArgs());
	}

	/**
	 * 读出第一条满足 where(列名 -> 值，全部相等)的行到本对象，where 为空时按本对象的主键值查找
	 * @return 是否找到
	 */
	public boolean loadFromDB(Map<String, Object> where) {
		return loadFromDB(where, null, true);
	}

	/**
	 * @param where 列名 -> 值，全部相等；为空时看 byPrimaryKey
	 * @param orderBy 接在条件后面的排序，例如 "order by last_login desc"，可为 null
	 * @param byPrimaryKey where 为空时是否按本对象的主键值查找；false 则不加条件
	 * @return 是否找到
	 */
	public boolean loadFromDB(Map<String, Object> where, String orderBy, boolean byPrimaryKey) {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + tableName);
		String[] args;
		// Keys are column names written into the SQL and values are bound as text via
		// String.valueOf, e.g. {uid: 7, type: 2} gives WHERE uid=? AND type=? with "7" and "2", in
		// the map's iteration order.
		if (where != null && !where.isEmpty()) {
			List<String> argList = new ArrayList<String>();
			StringBuilder sel = new StringBuilder();
			for (Map.Entry<String, Object> e : where.entrySet()) {
				if (sel.length() > 0)
					sel.append(" AND ");
				sel.append(e.getKey()).append("=?");
				argList.add(String.valueOf(e.getValue()));
			}
			sql.append(" WHERE ").append(sel);
			args = argList.toArray(new String[argList.size()]);
		} else if (byPrimaryKey && !primaryKeys.isEmpty()) {
			sql.append(" WHERE ").append(keyWhere());
			args = keyArgs();
		} else {
			// With neither condition, the first row of the whole table, after orderBy, is loaded.
			args = null;
		}
		if (orderBy != null)
			sql.append(' ').append(orderBy);
		// LIMIT 1 is appended after orderBy, so orderBy must not carry its own LIMIT.
		sql.append(" LIMIT 1");

		boolean found = false;
		Cursor c = getDb().rawQuery(sql.toString(), args);
		try {
			// Only columns with a matching field are copied and other fields keep their values;
			// when no row comes back the bean is unchanged and false is returned.
			if (c.moveToFirst()) {
				Map<String, Field> fields = Cursor2VO.getFields(getClass());
				String[] columns = c.getColumnNames();
				for (int i = 0; i < columns.length; i++) {
					Field f = fields.get(columns[i].toLowerCase(Locale.US));
					if (f != null)
						Cursor2VO.setField(this, f, c, i);
				}
				found = true;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return found;
	}

	/**
	 * 用 updateAll 存下的值覆盖字段；没存过的字段保持原值
	 */
	public void loadFromPref() {
		SharedPreferences sp = getPref();
		for (Field f : Cursor2VO.getFields(getClass()).values()) {
			String name = f.getName();
			// Keys never written keep the field's current value, so a fresh bean keeps its
			// defaults.
			if (!sp.contains(name))
				continue;
			Class<?> t = f.getType();
			try {
				// Types mirror updateAll: short was stored as int and is narrowed back, double was
				// stored as text and is parsed; a stored value of another type throws, is printed,
				// and leaves that field unchanged.
				if (t == int.class || t == Integer.class)
					f.set(this, sp.getInt(name, 0));
				else if (t == short.class || t == Short.class)
					f.set(this, (short) sp.getInt(name, 0));
				else if (t == long.class || t == Long.class)
					f.set(this, sp.getLong(name, 0));
				else if (t == float.class || t == Float.class)
					f.set(this, sp.getFloat(name, 0));
				else if (t == double.class || t == Double.class)
					f.set(this, Double.parseDouble(sp.getString(name, "0")));
				else if (t == boolean.class || t == Boolean.class)
					f.set(this, sp.getBoolean(name, false));
				else if (t == String.class)
					f.set(this, sp.getString(name, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空 SharedPreferences 中存的这一行，数据库不动
	 */
	public void clearPref() {
		// Clears the whole file named after the table, so every bean sharing that table loses the
		// same preferences.
		getPref().edit().clear().commit();
	}

	private SQLiteDatabase getDb() {
		// Opens through dbApi on every use; dbApi is transient and null after deserialization, so
		// init must run first.
		return dbApi.open().mDb;
	}

	private SharedPreferences getPref() {
		// setDatatableName must come before any preference call, since the file name is tableName.
		return context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
	}

	private String keyWhere() {
		StringBuilder sb = new StringBuilder();
		for (String key : primaryKeys) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(key).append("=?");
		}
		return sb.toString();
	}

	/**
	 * Each value comes from the field whose lower-case name equals the key and is made text by
	 * String.valueOf, e.g. an id of 5 gives "5".
	 */
	private String[] keyArgs() {
		Map<String, Field> fields = Cursor2VO.getFields(getClass());
		String[] args = new String[primaryKeys.size()];
		for (int i = 0; i < args.length; i++) {
			try {
				args[i] = String.valueOf(fields.get(primaryKeys.get(i).toLowerCase(Locale.US)).get(this));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return args;
	}

	/**
	 * 表中存在的列才写入；值为 null 的字段不写，插入时取列的默认值，更新时保留原值
	 */
	private ContentValues toContentValues(SQLiteDatabase db) {
		Set<String> columns = new HashSet<String>();
		// LIMIT 0 returns no rows but still reports the table's column names, which are used to
		// drop fields that have no column.
		Cursor c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
		try {
			for (String col : c.getColumnNames())
				columns.add(col.toLowerCase(Locale.US));
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> e : Cursor2VO.getFields(getClass()).entrySet()) {
			if (!columns.contains(e.getKey()))
				continue;
			String name = e.getValue().getName();
			Object v;
			try {
				v = e.getValue().get(this);
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
			// Skipping null means this never writes NULL into a column; any type not listed below
			// is stored through toString.
			if (v == null)
				continue;
			if (v instanceof Integer)
				values.put(name, (Integer) v);
			else if (v instanceof Long)
				values.put(name, (Long) v);
			else if (v instanceof Short)
				values.put(name, (Short) v);
			else if (v instanceof Double)
				values.put(name, (Double) v);
			else if (v instanceof Float)
				values.put(name, (Float) v);
			else if (v instanceof Boolean)
				values.put(name, (Boolean) v);
			else if (v instanceof byte[])
				values.put(name, (byte[]) v);
			else
				values.put(name, v.toString());
		}
		return values;
	}
}
