/*
 * Maps plain Java objects to SQLite tables by reflection. checkTable runs CREATE TABLE IF NOT
 * EXISTS from the class's fields before each save and find, save turns field values into
 * ContentValues, and read fills new instances from a cursor by column name. keyField and
 * isRelation decide how each field is stored, and every instance shares one open database handle,
 * guarded by the class lock. A related object is stored only as its key: save it first so that its
 * key is set, and call loadManyToOne after a find to fill those fields.
 */
package cn.com.evsaria.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单的反射式SQLite对象存储：每个类一张表（类的简单名），每个非静态字段一列。
 * 主键：名为id或以Id结尾的第一个int字段，保存时自增并回填。
 * 多对一：字段类型是带主键的类时，存其主键于列"字段名_id"，由loadManyToOne取回。
 */
public class MDDB {
	public static final String DB_NAME = "mddb.db";
	/** 打开的数据库，各实例共用 */
	private static SQLiteDatabase shared;
	private SQLiteDatabase db;

	private MDDB(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		synchronized (MDDB.class) {
			if (shared == null || !shared.isOpen() || !path.equals(shared.getPath())) {
				shared = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			}
			db = shared;
		}
	}

	public static MDDB create(Context context) {
		return new MDDB(context);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		// The table is created on demand. IF NOT EXISTS leaves an existing table untouched, so
		// fields added to the class later get no column.
		checkTable(clazz);
		Field key = keyField(clazz);
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				// The key column is left out so that AUTOINCREMENT assigns it.
				if (f.equals(key)) continue;
				Object v = f.get(entity);
				if (isRelation(f)) {
					// Stores the related object's key under name_id; for example, a MyStudent
					// whose myClass has classId 3 gets myClass_id = 3. A null relation adds
					// nothing, so the column stays NULL.
					if (v != null) cv.put(f.getName() + "_id", keyField(f.getType()).getInt(v));
				} else if (v == null) {
					cv.putNull(f.getName());
				} else if (v instanceof Number) {
					// Float and Double are stored as double and other numbers as long, which
					// matches the REAL and INTEGER columns that checkTable declares.
					cv.put(f.getName(), v instanceof Float || v instanceof Double ? ((Number) v).doubleValue() : ((Number) v).longValue());
				} else if (v instanceof Boolean) {
					// Booleans become 1 or 0; read turns any non-zero value back into true.
					cv.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					// Any other type is stored as its toString text, but read restores only the
					// types it lists, so such a field comes back unset.
					cv.put(f.getName(), v.toString());
				}
			}
			long rowId = db.insert(clazz.getSimpleName(), null, cv);
			// insert returns -1 on failure, in which case the key is left as it was; otherwise the
			// new row id is written into the key field.
			if (key != null && rowId >= 0) key.setInt(entity, (int) rowId);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** where 为调用方拼好的条件语句（值已转义） */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		checkTable(clazz);
		// The where text is appended verbatim after WHERE.
		String sql = "SELECT * FROM " + clazz.getSimpleName() + (where == null ? "" : " WHERE " + where);
		return read(clazz, db.rawQuery(sql, null));
	}

	/** 按主键查找，不存在时为null */
	private <T> T findById(Class<T> clazz, int id) {
		checkTable(clazz);
		Field key = keyField(clazz);
		// The id is passed as a bound argument and compared against the key column.
		List<T> list = read(clazz, db.query(clazz.getSimpleName(), null, key.getName() + "=?",
				new String[] { String.valueOf(id) }, null, null, null));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 取回entity中类型为relations之一的多对一字段 */
	public <T> void loadManyToOne(T entity, Class<T> clazz, Class<?>... relations) {
		Field key = keyField(clazz);
		try {
			// Re-reads the entity's own row by its key, because the name_id columns are not held
			// in the object.
			Cursor c = db.query(clazz.getSimpleName(), null, key.getName() + "=?",
					new String[] { String.valueOf(key.getInt(entity)) }, null, null, null);
			try {
				// If no row exists, the entity is left unchanged.
				if (!c.moveToFirst()) return;
				for (Field f : fields(clazz)) {
					if (!isRelation(f)) continue;
					for (Class<?> r : relations) {
						int idx = c.getColumnIndex(f.getName() + "_id");
						// Only fields whose declared type is exactly one of the given classes are
						// filled; a NULL column leaves the field as it was.
						if (f.getType() == r && idx >= 0 && !c.isNull(idx)) {
							// findById returns null when the referenced row is absent, which sets
							// the field to null.
							f.set(entity, findById(r, c.getInt(idx)));
						}
					}
				}
			} finally {
				c.close();
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private <T> List<T> read(Class<T> clazz, Cursor c) {
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				// Each class needs a no-argument constructor; a failure here, or any reflection
				// failure, is rethrown wrapped in a RuntimeException.
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					// A relation field has no column under its own name, only name_id, so idx is
					// -1 and the field is skipped here.
					int idx = c.getColumnIndex(f.getName());
					if (idx < 0 || c.isNull(idx)) continue;
					Class<?> t = f.getType();
					if (t == int.class || t == Integer.class) f.set(item, c.getInt(idx));
					else if (t == long.class || t == Long.class) f.set(item, c.getLong(idx));
					else if (t == short.class || t == Short.class) f.set(item, c.getShort(idx));
					else if (t == double.class || t == Double.class) f.set(item, c.getDouble(idx));
					else if (t == float.class || t == Float.class) f.set(item, c.getFloat(idx));
					else if (t == boolean.class || t == Boolean.class) f.set(item, c.getInt(idx) != 0);
					else if (t == String.class) f.set(item, c.getString(idx));
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The cursor is always closed here, so callers pass in a fresh one and must not use it
			// afterwards.
			c.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		Field key = keyField(clazz);
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName()).append(" (");
		String sep = "";
		for (Field f : fields(clazz)) {
			sb.append(sep);
			sep = ", ";
			Class<?> t = f.getType();
			// Column types: key, relation, String, floating point; anything else, including long
			// and boolean, falls through to INTEGER.
			if (f.equals(key)) sb.append(f.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			else if (isRelation(f)) sb.append(f.getName()).append("_id INTEGER");
			else if (t == String.class) sb.append(f.getName()).append(" TEXT");
			else if (t == double.class || t == float.class || t == Double.class || t == Float.class) sb.append(f.getName()).append(" REAL");
			else sb.append(f.getName()).append(" INTEGER");
		}
		db.execSQL(sb.append(")").toString());
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			// Static fields such as serialVersionUID and synthetic fields get no column;
			// setAccessible allows private fields to be read and written.
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static Field keyField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			// The first primitive int field named id or ending in Id, in getDeclaredFields order,
			// becomes the key; for example, classId in MyClass and id in MyStudent. An Integer
			// field never qualifies.
			if (f.getType() == int.class && (f.getName().equals("id") || f.getName().endsWith("Id"))) return f;
		}
		return null;
	}

	private static boolean isRelation(Field f) {
		Class<?> t = f.getType();
		// A relation is a non-primitive type outside java.* that has its own key, so String never
		// counts and MyClass does.
		return !t.isPrimitive() && !t.getName().startsWith("java.") && keyField(t) != null;
	}
}
