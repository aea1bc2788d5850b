/*
 * Reads and writes collection items in the MY_COLLECT table, keyed by approval ID or by row ID,
 * together with their upload flag. Each method opens a database from the helper into the shared db
 * field and closes it in its finally block, so no connection stays open between calls. Exceptions
 * are caught and printed. Callers see them only through the return value: null, false, an empty
 * item, or nothing at all.
 */
package cn.com.evsaria.yun.sqlitedo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.evsaria.yun.entity.MyCollectItem;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
	private CollectDatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	public CollectDao(Context context, String DB_NAME) {
		dbHelper = new CollectDatabaseHelper(context, DB_NAME);
	}
	/**
	 * 获取本地没有上传的收藏数据
	 * @return
	 */
	public List<CollectDaoEntity> getUnUploadCollectItems(){
		// Stays null if opening the database throws, so callers must handle null as well as an
		// empty list.
		List<CollectDaoEntity> items=null;
		try {
			db = dbHelper.getReadableDatabase();
			// The list is created only after the open succeeds; an exception while reading returns
			// the rows collected so far.
			items=new ArrayList<CollectDaoEntity>();
			String sql = "SELECT * FROM " +CollectDatabaseHelper.TB_MY_COLLECT+" WHERE "
						+CollectDatabaseHelper.FIELD_IS_UPLOAD+"=0;";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					CollectDaoEntity entity=new CollectDaoEntity();
					entity.setFieldId(cursor.getInt(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_ID)));
					entity.setIsUpload(cursor.getInt(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_IS_UPLOAD)));
					entity.setApproveId(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_APPROVE_ID)));
					MyCollectItem myCollectItem = new MyCollectItem();
					myCollectItem.setCOLLECTION_ATTR(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_ATTR)));
					myCollectItem.setCOLLECTION_BODY(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_BODY)));
					myCollectItem.setCOLLECTION_ID(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_ID)));
					myCollectItem.setCOLLECTION_NOTE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_NOTE)));
					myCollectItem.setCOLLECTION_TIME(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TIME)));
					myCollectItem.setCOLLECTION_TITLE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TITLE)));
					myCollectItem.setCOLLECTION_TYPE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TYPE)));
					entity.setItem(myCollectItem);
					items.add(entity);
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
		return items;
	}
	/**
	 * 根据审批ID查询是否已经收藏
	 * @param approveId
	 * @return
	 */
	public boolean isCollect(String approveId){
		boolean flag=false;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " +CollectDatabaseHelper.TB_MY_COLLECT+" WHERE "
						+CollectDatabaseHelper.FIELD_APPROVE_ID+"=?;";
				Cursor cursor = db.rawQuery(sql, new String[]{approveId});
				// Any matching row counts, so duplicates with the same approval ID still give
				// true.
				if(cursor.getCount()!=0){
					flag= true;
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 查询是否已经上传到服务器
	 * @return
	 */
	public boolean isUpload(String approveId){
		boolean flag=false;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " +CollectDatabaseHelper.TB_MY_COLLECT+" WHERE "
						+CollectDatabaseHelper.FIELD_APPROVE_ID+"=?";
				Cursor cursor = db.rawQuery(sql, new String[]{approveId});
				// -1 marks "no row". When several rows share the approval ID, only the first one's
				// flag decides the result.
				int isUpload=-1;
				if(cursor.moveToFirst()){
					isUpload=cursor.getInt(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_IS_UPLOAD));
				}
				cursor.close();
				// Only the exact value 1 counts as uploaded; 0 or a missing row gives false.
				if(isUpload==1){
					flag=true;
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
		return flag;
	}
	
	public boolean setUploadApproveItem(String collectionId,String approveId){
		// Starts true and only an exception clears it, so an update that matches no rows still
		// reports success.
		boolean flag=true;
		try {
			db = dbHelper.getWritableDatabase();
			// Every row with this approval ID is marked uploaded and given the server's collection
			// ID.
			String sql="UPDATE "+CollectDatabaseHelper.TB_MY_COLLECT+" SET "+CollectDatabaseHelper.FIELD_IS_UPLOAD
					+"=1,"+CollectDatabaseHelper.FIELD_COLLECTION_ID+"=?"
					+" "+" WHERE "+CollectDatabaseHelper.FIELD_APPROVE_ID+"=?";
			db.execSQL(sql, new Object[]{collectionId, approveId});
		} catch (Exception e) {
			flag=false;
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
		return flag;
	}
	
	public boolean deleteApproveItem(String approveId){
		boolean flag=false;
		// isCollect opens and closes the database itself before this method reopens it for
		// writing. An unknown approval ID returns false and deletes nothing.
		if(isCollect(approveId)){
			try {
				db = dbHelper.getWritableDatabase();
				db.delete(CollectDatabaseHelper.TB_MY_COLLECT, CollectDatabaseHelper.FIELD_APPROVE_ID+"=?", new String[]{approveId});
				flag=true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db!=null){
					db.close();
				}
			}
		}
		return flag;
	}
	
	public boolean deleteCollectById(int Id){
		boolean flag=true;
			try {
				db = dbHelper.getWritableDatabase();
				// The id is an int, so it can be concatenated without quoting.
				String sql="delete from "+CollectDatabaseHelper.TB_MY_COLLECT+" where "+CollectDatabaseHelper.FIELD_ID+"="+Id;
				db.execSQL(sql);
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			} finally {
				if(db!=null){
					db.close();
				}
			}
		return flag;
	}
	/**
	 * 添加收藏到本地数据库
	 * @param myCollectItem	
	 * @param isUpload		 是否上传到服务器
	 * @param approveId		 审批记录ID
	 */
	public void addCollect(MyCollectItem myCollectItem,int isUpload,String approveId){
		// An empty approveId skips the duplicate check, so such items are inserted every time. A
		// non-empty ID that is already stored makes the call do nothing.
		if(approveId.length()>0&&isCollect(approveId)){
			return ;
		}
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_ATTR, myCollectItem.getCOLLECTION_ATTR());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_BODY, myCollectItem.getCOLLECTION_BODY());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_ID, myCollectItem.getCOLLECTION_ID());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_NOTE, myCollectItem.getCOLLECTION_NOTE());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_TIME, myCollectItem.getCOLLECTION_TIME());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_TITLE,myCollectItem.getCOLLECTION_TITLE());
			cv.put(CollectDatabaseHelper.FIELD_COLLECTION_TYPE, myCollectItem.getCOLLECTION_TYPE());
			// USER_ACCOUNT is stored here but none of the readers in this class load it back.
			cv.put(CollectDatabaseHelper.FIELD_USER_ACCOUNT, myCollectItem.getUSER_ACCOUNT());
			cv.put(CollectDatabaseHelper.FIELD_IS_UPLOAD, isUpload);
			cv.put(CollectDatabaseHelper.FIELD_APPROVE_ID, approveId);
			db.insert(CollectDatabaseHelper.TB_MY_COLLECT, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
	}
	/**
	 * 根据审批ID获取收藏数据
	 * @param approveId
	 * @return
	 */
	public MyCollectItem getCollectItem(String approveId){
		// Returned even when no row matches, so the result is never null; its fields are simply
		// unset.
		MyCollectItem myCollectItem = new MyCollectItem();
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM " +CollectDatabaseHelper.TB_MY_COLLECT+" WHERE "
						+CollectDatabaseHelper.FIELD_APPROVE_ID+"=?;";
				Cursor cursor = db.rawQuery(sql, new String[]{approveId});
				// Every matching row is copied into the same object, so the last row returned
				// wins.
				while (cursor.moveToNext()) {
					myCollectItem.setCOLLECTION_ATTR(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_ATTR)));
					myCollectItem.setCOLLECTION_BODY(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_BODY)));
					myCollectItem.setCOLLECTION_ID(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_ID)));
					myCollectItem.setCOLLECTION_NOTE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_NOTE)));
					myCollectItem.setCOLLECTION_TIME(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TIME)));
					myCollectItem.setCOLLECTION_TITLE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TITLE)));
					myCollectItem.setCOLLECTION_TYPE(cursor.getString(cursor.getColumnIndex(CollectDatabaseHelper.FIELD_COLLECTION_TYPE)));
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
			}
		}
		return myCollectItem;
	}
}
