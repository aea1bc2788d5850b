/*
 * Stores Java objects as serialized byte blobs in a SQLite table that DatabaseHelper creates and
 * names after the class's simple name in upper case, so a class UserRecord maps to USERRECORD.
 * save writes one row, queryAllObject reads every row, getAndDeleteFirstT removes and returns the
 * row with the lowest ID, and the delete methods remove rows. All methods share the db field, and
 * each method except deleteT closes it before returning. Errors are printed and swallowed, so
 * callers see null, a partial list or no effect at all.
 */
package cn.com.evsaria.common.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据通用存取操作类,此类基于DatabaseHelper,本类实现基本操作（增、删、查）
 * 注意：介于存储数据多样性，此类基于对象序列化存储；每次存取所有数据均为单条操作执行，存储时会存储一条类似与Object的二进制数据到数据库，且存取操作会遍历所有数据；
 * *********所存储数据，不宜过多，请确保应用安全性**************此类需有使用安卓基本数据库知识为基础***************
 *
 * @param <T>
 * @功能：用于将实例序列化存储于手机
 */
public class GeneralDao<T> {
    private DatabaseHelper<T> dbHelper = null;
    private SQLiteDatabase db = null;

    public GeneralDao(Context context, String dbName, Class<T> clazz_object) {
        dbHelper = new DatabaseHelper<T>(context, dbName, clazz_object);
    }

    /**
     * 获取所有对象
     *
     * @return
     */
    public List<T> queryAllObject(Class<T> clazz_object) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        List<T> items = null;
        try {
            // If opening the database throws, items is still null and null is returned; once the
            // list exists, a failure while reading returns the rows deserialized so far.
            db = dbHelper.getReadableDatabase();
            items = new ArrayList<T>();
            String sql = "SELECT * FROM "
                    + clazz_object.getSimpleName().toUpperCase();

            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                byte[] in = cursor.getBlob(cursor
                        .getColumnIndex(DatabaseHelper.FIELD_OBJ));
                // Each row gets a new stream pair, and only the last pair is still in ois and bais
                // when the finally block closes them.
                bais = new ByteArrayInputStream(in);
                ois = new ObjectInputStream(bais);
                @SuppressWarnings("unchecked")
                T item = (T) ois.readObject();
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
                if (ois != null) {
                    ois.close();
                }
                if (bais != null) {
                    bais.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * 获取首个T，并删除数据中对应数据
     *
     * @param clazz_object
     * @return
     */
    public T getAndDeleteFirstT(Class<T> clazz_object) {
        T item = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The ID column autoincrements, so ordering by it returns the oldest inserted row and
            // repeated calls drain the table in insertion order; an empty table leaves item null.
            String sql = "select * from "
                    + clazz_object.getSimpleName().toUpperCase()
                    + " order by " + DatabaseHelper.FIELD_ID + " limit 1";
            Cursor cursor = db.rawQuery(sql, null);
            //若cursor.moveToNext()返回true说明有数据
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(DatabaseHelper.FIELD_ID));
                byte[] in = cursor.getBlob(cursor
                        .getColumnIndex(DatabaseHelper.FIELD_OBJ));
                // The delete runs before the object is read, so a row that fails to deserialize
                // is dropped and the next call goes on with the row after it. deleteT switches db
                // to the writable connection, and the finally below closes it.
                deleteT(id, clazz_object);
                bais = new ByteArrayInputStream(in);
                ois = new ObjectInputStream(bais);
                @SuppressWarnings("unchecked")
                T readObject = (T) ois.readObject();
                item = readObject;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (db != null) {
                    db.close();
                }
                if (ois != null) {
                    ois.close();
                }
                if (bais != null) {
                    bais.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * 删除指定ID保存记录
     *
     * @param id
     * @param clazz_object
     */
    public void deleteT(int id, Class<T> clazz_object) {
        try {
            // This method does not close db; when getAndDeleteFirstT calls it, that method's
            // finally block closes the connection.
            db = dbHelper.getWritableDatabase();
            String sql = "delete from "
                    + clazz_object.getSimpleName().toUpperCase()
                    + " where " + DatabaseHelper.FIELD_ID + "=" + id;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据插入
     *
     * @param t
     */
    public void save(T t) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(t);
            oos.flush();
            byte[] in = baos.toByteArray();

            // Serialization happens before the database is opened, so an object that writeObject
            // cannot serialize throws there and no row is inserted; the insert's return value is
            // ignored.
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.FIELD_OBJ, in);
            // The table name comes from the runtime class of t, so a subclass instance goes to a
            // table named after the subclass, not the table the query methods read for the base
            // Class.
            db.insert(
                    t.getClass().getSimpleName().toUpperCase(),
                    null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
                if (oos != null) {
                    oos.close();
                }
                if (baos != null) {
                    baos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null where clause deletes every row of the class's table, and the table itself remains.
     */
    public void deleteAllObject(Class<T> clazz_object) {
        try {
            db = dbHelper.getWritableDatabase();
            // 删除所有记录
            db.delete(clazz_object.getSimpleName().toUpperCase(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
