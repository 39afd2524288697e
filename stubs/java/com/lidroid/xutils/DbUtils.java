/*
 * Stand-in for xUtils' (com.lidroid.xutils, not served) DbUtils over Android's SQLite: a table per
 * entity class, its columns the class's fields, "id" the row id that save() assigns.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
	private SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) throws DbException {
		try {
			String table = createTableIfNotExist(entity.getClass());
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (f.getName().equals("id")) {
					idField = f;
				} else if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long id = db.insertOrThrow(table, null, values);
			if (idField != null) {
				idField.set(entity, idField.getType() == long.class ? (Object) id : (Object) (int) id);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(selector.toSql(createTableIfNotExist(type)), selector.getArgs());
			while (c.moveToNext()) {
				T entity = type.newInstance();
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (c.isNull(i)) {
						continue;
					} else if (t == boolean.class) {
						f.set(entity, c.getLong(i) != 0);
					} else if (t == int.class) {
						f.set(entity, c.getInt(i));
					} else if (t == long.class) {
						f.set(entity, c.getLong(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private String createTableIfNotExist(Class<?> type) {
		String table = type.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			if (!f.getName().equals("id")) {
				Class<?> t = f.getType();
				sql.append(", ").append(f.getName()).append(t == boolean.class || t == int.class || t == long.class ? " INTEGER" : " TEXT");
			}
		}
		db.execSQL(sql.append(")").toString());
		return table;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
