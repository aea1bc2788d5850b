/*
 * Appends log strings as rows of ALSARIO_LOG, returns them joined into one string, and clears
 * them. Each method opens the shared helper's database into the db field and closes it before
 * returning.
 */
package cn.com.evsaria.yun.sqlitedo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StringDao {
	private CollectDatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	public StringDao(Context context, String DB_NAME) {
		dbHelper = new CollectDatabaseHelper(context, DB_NAME);
	}
	
	public String getAllLog(){
		StringBuffer sb=new StringBuffer();
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " +CollectDatabaseHelper.TB_ALSARIO_LOG+";";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					// A NULL column comes back as null, and StringBuffer.append then adds the text
					// "null".
					String temp=cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_LOG_CONTENT));
					sb.append(temp);
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(db!=null){
					db.close();
				}
			}catch(Exception de){
				de.printStackTrace();
			}
		}
		// Gives an empty string when the table is empty or the read fails.
		return sb.toString();
	}
	
	public void deleteAllLog(){
		try {
			db = dbHelper.getWritableDatabase();
			// A null where clause deletes every row in the log table.
			db.delete(CollectDatabaseHelper.TB_ALSARIO_LOG, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public void insertLog(String log){
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put(CollectDatabaseHelper.FIELD_LOG_CONTENT, log);
			db.insert(CollectDatabaseHelper.TB_ALSARIO_LOG, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
