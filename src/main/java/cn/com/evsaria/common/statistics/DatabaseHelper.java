package cn.com.evsaria.common.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通用数据库访问类：若存储数据时无特殊字段要求，或不需预先建立数据表，可使用本类进行操作
 *
 * @param <T>
 */
public class DatabaseHelper<T> extends SQLiteOpenHelper {

    /**
     * 数据库主键：唯一标识
     */
    public static final String FIELD_ID = "ID";
    /**
     * 数据库序列化对象存储字段：数据库BLOB类型
     */
    public static final String FIELD_OBJ = "APP_OBJ";
    /**
     * 数据库版本
     */
    private static final int VERSION = 1;
    /**
     * 表名：对象名称
     */
    private String tableName = "";

    /**
     * 构造方法
     *
     * @param context      上下文
     * @param name         数据库名称
     * @param factory      数据游标工厂类
     * @param version      数据库版本
     * @param clazz_object 序列化对象
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, Class<T> clazz_object) {
        super(context, name, factory, version);
        // The table name is the class's simple name in upper case, e.g. InstallInfo gives
        // INSTALLINFO. GeneralDao builds the same name, so both must keep this rule.
        this.tableName = clazz_object.getSimpleName().toUpperCase();
    }

    /**
     * 数据库版本升级时触发，供子类重写
     *
     * @param db         数据库对象
     * @param oldVersion oldVersion
     * @param newVersion newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 建表，默认APP_OBJ字段为存储对象数据字段
     *
     * @param db 数据库操作对象
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so each database name holds the table
        // of one class only. AUTOINCREMENT keeps IDs rising, so ID order is insertion order.
        db.execSQL("CREATE TABLE " + tableName + "(" + FIELD_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + FIELD_OBJ + " BLOB);");
    }

    /**
     * 使用默认游标工厂
     *
     * @param context      上下文
     * @param name         数据库名称
     * @param version      数据库版本
     * @param clazz_object 序列化对象
     */
    public DatabaseHelper(Context context, String name, int version,
                          Class<T> clazz_object) {
        this(context, name, null, version, clazz_object);
    }

    /**
     * 以数据库版本1为默认参数
     *
     * @param context      上下文
     * @param name         数据库名称
     * @param clazz_object 序列化对象
     */
    public DatabaseHelper(Context context, String name, Class<T> clazz_object) {
        // The version stays 1. Since onUpgrade does nothing, raising the version leaves the schema
        // unchanged.
        this(context, name, VERSION, clazz_object);
    }

}
