// Stand-in for xUtils 2 written for this project: keeps entity objects in SQLite tables, one table a class.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table is @Table's name (else the class name), the columns are the fields of simple types
 * (@Column's name, else the field name), and a field named id or _id is the key: an int or long id
 * is given by the database when it is 0 on save. Tables are created on first use.
 */
public class DbUtils {

	private static final Map<String, DbUtils> sInstances = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Entity> sEntities = new HashMap<Class<?>, Entity>();
	private final SQLiteDatabase mDb;

	private DbUtils(SQLiteDatabase db) {
		mDb = db;
	}

	/** One instance a database file. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = sInstances.get(path);
		if (db == null || !db.mDb.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			sInstances.put(path, db);
		}
		return db;
	}

	/**
	 * This stub writes the new row id back into the entity's id field; xUtils 2's save leaves the
	 * entity unchanged and only saveBindingId binds the id.
	 */
	public void save(Object entity) throws DbException {
		run(() -> {
			Entity e = table(entity.getClass());
			boolean newId = e.isAutoId() && (e.id.get(entity) == null || ((Number) e.id.get(entity)).longValue() == 0);
			Map<String, Object> values = values(e, entity, !newId);
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < values.size(); i++) marks.append(i == 0 ? "?" : ", ?");
			SQLiteStatement st = mDb.compileStatement("INSERT INTO \"" + e.table + "\" (\""
					+ String.join("\", \"", values.keySet()) + "\") VALUES (" + marks + ")");
			int i = 0;
			for (Object value : values.values()) DatabaseUtils.bindObjectToProgram(st, ++i, value);
			long rowId = st.executeInsert();
			st.close();
			if (newId) {
				Class<?> t = e.id.getType();
				e.id.set(entity, t == long.class || t == Long.class ? (Object) rowId : (Object) (int) rowId);
			}
			return rowId;
		});
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null) return;
		run(() -> {
			mDb.beginTransaction();
			try {
				for (Object entity : entities) save(entity);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
			return null;
		});
	}

	/** Updates the row with the entity's id; with no column names given, all columns. */
	public void update(Object entity, String... columns) throws DbException {
		Entity e = entity(entity.getClass());
		update(entity, e.idWhere(), new Object[] { e.idValue(entity) }, columns);
	}

	public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		update(entity, where.getSql(), where.getArgs(), columns);
	}

	private void update(Object entity, String where, Object[] whereArgs, String[] columns) throws DbException {
		run(() -> {
			Entity e = table(entity.getClass());
			Map<String, Object> values = values(e, entity, false);
			if (columns.length > 0) values.keySet().retainAll(Arrays.asList(columns));
			List<Object> args = new ArrayList<Object>(values.values());
			args.addAll(Arrays.asList(whereArgs));
			mDb.execSQL("UPDATE \"" + e.table + "\" SET \"" + String.join("\" = ?, \"", values.keySet())
					+ "\" = ? WHERE " + where, args.toArray());
			return null;
		});
	}

	public void delete(Object entity) throws DbException {
		Entity e = entity(entity.getClass());
		delete(entity.getClass(), e.idWhere(), new Object[] { e.idValue(entity) });
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		delete(type, where.getSql(), where.getArgs());
	}

	public void deleteAll(Class<?> type) throws DbException {
		delete(type, "1", new Object[0]);
	}

	private void delete(Class<?> type, String where, Object[] args) throws DbException {
		run(() -> {
			mDb.execSQL("DELETE FROM \"" + table(type).table + "\" WHERE " + where, args);
			return null;
		});
	}

	public <T> T findFirst(Class<T> type) throws DbException {
		return findFirst(Selector.from(type));
	}

	public <T> T findFirst(Class<T> type, WhereBuilder where) throws DbException {
		return findFirst(Selector.from(type).where(where));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return findAll(Selector.from(type));
	}

	public <T> List<T> findAll(Class<T> type, WhereBuilder where) throws DbException {
		return findAll(Selector.from(type).where(where));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		return run(() -> {
			Entity e = table(selector.getEntityType());
			WhereBuilder where = selector.getWhere();
			String sql = "SELECT * FROM \"" + e.table + "\"" + (where == null ? "" : " WHERE " + where.getSql())
					+ (selector.getOrderBy() == null ? "" : " ORDER BY " + selector.getOrderBy()) + limit;
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> list = new ArrayList<T>();
			Cursor cursor = mDb.rawQuery(sql, where == null ? null : where.getArgs());
			try {
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Map.Entry<String, Field> column : e.fields.entrySet()) {
						int i = cursor.getColumnIndex(column.getKey());
						if (i >= 0 && !cursor.isNull(i)) column.getValue().set(entity, read(cursor, i, column.getValue().getType()));
					}
					list.add((T) entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		});
	}

	public boolean tableIsExist(Class<?> type) throws DbException {
		return run(() -> DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { entity(type).table }) > 0);
	}

	private interface Work<T> {
		T run() throws Exception;
	}

	private synchronized <T> T run(Work<T> work) throws DbException {
		try {
			return work.run();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private Entity table(Class<?> type) {
		Entity e = entity(type);
		mDb.execSQL(e.createSql);
		return e;
	}

	private static Map<String, Object> values(Entity e, Object entity, boolean withId) throws IllegalAccessException {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Field> column : e.fields.entrySet())
			if (withId || column.getValue() != e.id) values.put(column.getKey(), column.getValue().get(entity));
		return values;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == String.class) return cursor.getString(i);
		if (type == int.class || type == Integer.class) return cursor.getInt(i);
		if (type == long.class || type == Long.class) return cursor.getLong(i);
		if (type == boolean.class || type == Boolean.class) return cursor.getInt(i) != 0;
		if (type == float.class || type == Float.class) return cursor.getFloat(i);
		return cursor.getDouble(i);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) return "TEXT";
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) return "INTEGER";
		return null;
	}

	private static synchronized Entity entity(Class<?> type) {
		Entity e = sEntities.get(type);
		if (e == null) sEntities.put(type, e = new Entity(type));
		return e;
	}

	private static final class Entity {
		final String table;
		final Map<String, Field> fields = new LinkedHashMap<String, Field>();
		Field id;
		String idName;
		final String createSql;

		Entity(Class<?> type) {
			Table t = type.getAnnotation(Table.class);
			table = t != null ? t.name() : type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// Fields of other types, such as Date, byte[], short or char, are skipped in
					// this stub, whereas xUtils 2 stores them through its column converters.
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || sqlType(f.getType()) == null) continue;
					Column column = f.getAnnotation(Column.class);
					String name = column != null ? column.column() : f.getName();
					if (fields.containsKey(name)) continue;
					f.setAccessible(true);
					fields.put(name, f);
					if (id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
						id = f;
						idName = name;
					}
				}
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
			for (Map.Entry<String, Field> column : fields.entrySet()) {
				sql.append(sql.charAt(sql.length() - 1) == '(' ? "\"" : ", \"").append(column.getKey()).append("\" ");
				sql.append(column.getValue() != id ? sqlType(column.getValue().getType())
						: isAutoId() ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(id.getType()) + " PRIMARY KEY");
			}
			createSql = sql.append(')').toString();
		}

		boolean isAutoId() {
			Class<?> t = id == null ? null : id.getType();
			return t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}

		String idWhere() throws DbException {
			if (id == null) throw new DbException(table + " has no id");
			return "\"" + idName + "\" = ?";
		}

		Object idValue(Object entity) throws DbException {
			try {
				return id.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}
}
