/*
 * Creates and versions the SQLite schema that CollectDao and StringDao share. MY_COLLECT holds
 * collection items with an upload flag and an approval ID, and ALSARIO_LOG holds log text. Both
 * DAOs reach it through the two-argument constructor, which fixes the version at VERSION. onCreate
 * builds both tables on first open, and onUpgrade drops and rebuilds them, which discards every
 * stored row.
 */
package cn.com.evsaria.yun.sqlitedo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 我的收藏表
	 */
	public static final String TB_MY_COLLECT = "MY_COLLECT";
	/**
	 * Both tables use this name for their autoincrement primary key.
	 */
	public static final String FIELD_ID = "ID";
	public static final String FIELD_IS_UPLOAD = "IS_UPLOAD";
	public static final String FIELD_APPROVE_ID = "APPROVE_ID";
	public static final String FIELD_COLLECTION_ATTR = "COLLECTION_ATTR";
	public static final String FIELD_COLLECTION_BODY = "COLLECTION_BODY";
	public static final String FIELD_COLLECTION_ID = "COLLECTION_ID";
	public static final String FIELD_COLLECTION_NOTE = "COLLECTION_NOTE";
	public static final String FIELD_COLLECTION_TIME = "COLLECTION_TIME";
	public static final String FIELD_COLLECTION_TITLE = "COLLECTION_TITLE";
	public static final String FIELD_COLLECTION_TYPE = "COLLECTION_TYPE";
	public static final String FIELD_USER_ACCOUNT = "USER_ACCOUNT";

	/**
	 * AWIFI日志
	 */
	public static final String TB_ALSARIO_LOG = "ALSARIO_LOG";
	public static final String FIELD_LOG_CONTENT = "LOG_CONTENT";

	/**
	 * Used by the two-argument constructor; raising it makes SQLiteOpenHelper run onUpgrade on
	 * existing databases.
	 */
	private final static int VERSION = 1;

	public CollectDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public CollectDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public CollectDatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + CollectDatabaseHelper.TB_MY_COLLECT
				+ "(" + CollectDatabaseHelper.FIELD_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ CollectDatabaseHelper.FIELD_IS_UPLOAD
				+ " INTEGER NOT NULL DEFAULT 0,"
				+ CollectDatabaseHelper.FIELD_APPROVE_ID + " VARCHAR(50),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_ATTR+" VARCHAR(100),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_BODY+" VARCHAR(200),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_ID+" VARCHAR(50),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_NOTE+" VARCHAR(100),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_TIME+" VARCHAR(50),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_TITLE+" VARCHAR(50),"
				+ CollectDatabaseHelper.FIELD_COLLECTION_TYPE+" VARCHAR(2),"
				+ CollectDatabaseHelper.FIELD_USER_ACCOUNT+" VARCHAR(50)"
				+ ");";
		// SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so later
		// schema changes must go through onUpgrade.
		db.execSQL(sql);

		String ALSARIOLog = "CREATE TABLE " + CollectDatabaseHelper.TB_ALSARIO_LOG
				+ "(" + CollectDatabaseHelper.FIELD_ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ CollectDatabaseHelper.FIELD_LOG_CONTENT 
				+ " varchar(20000000)" + ");";
		db.execSQL(ALSARIOLog);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before onCreate rebuilds them; local collections and logs do not
		// survive a version change.
		db.execSQL("drop table if exists " + CollectDatabaseHelper.TB_ALSARIO_LOG);
		db.execSQL("drop table if exists " + CollectDatabaseHelper.TB_MY_COLLECT);
		onCreate(db);
	}
}
