/*
 * Stores shipping note records in one SQLite table, msg, and maps its rows to DataModel objects.
 * One shared helper comes from getInstance. openReadLink opens the database into mDB, which
 * delete, both updates and the list insert then use, so openReadLink must run before them. The
 * query methods and the single-row insert open their own handle through the helper instead. The
 * list insert syncs records by looking each one up with the two-argument query, then updating or
 * inserting it.
 */
package com.tc.gnsw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tc.gnsw.entity.DataModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "msg";
	private static final String DATABASE_NAME = "Library";
	/**
	 * Shared instance made by getInstance; openReadLink opens its handle through this, not through
	 * the current object.
	 */
	private static DatabaseHelper mHelper = null;
	/**
	 * Set only by openReadLink and null until then.
	 */
	private SQLiteDatabase mDB = null;

	// 提货单详情
	String sql = "CREATE TABLE msg(" + "id INTEGER PRIMARY KEY, "
			+ "shippingNoteNumber VARCHAR, " + "serialNumber VARCHAR, "
			+ "remark VARCHAR, " + "shippingNoteInfo VARCHAR)";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first call creates the helper from the given context; later calls return that same
	 * helper and ignore their context.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new DatabaseHelper(context);
		}
		return mHelper;
	}

	public SQLiteDatabase openReadLink() {
		// Reopens when the earlier handle was closed, so callers always get an open connection.
		if (mDB == null || !mDB.isOpen()) {
			mDB = mHelper.getReadableDatabase();
		}
		return mDB;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops msg with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	public long insert(String shippingNoteNumber, String serialNumber,
                       String shippingNoteInfo){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("shippingNoteNumber", shippingNoteNumber);
		cv.put("serialNumber", serialNumber);
		cv.put("shippingNoteInfo", shippingNoteInfo);
		// id is INTEGER PRIMARY KEY, so it takes the row id that insert returns (-1 on failure);
		// remark stays NULL here.
		return db.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * 查询提货单
	 */
	public List<DataModel> query(String shippingNoteNumber, String serialNumber){

		List<DataModel> list = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String[] args = { shippingNoteNumber, serialNumber };
		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE shippingNoteNumber = ? and serialNumber = ?", args);
		// From before the first row, moveToNext lands on row one if there is one; the loop ends
		// after the row where isLast is true, so an empty result leaves the list empty.
		if (cursor.moveToNext()) {
			while (true) {
				DataModel info = new DataModel();
				info.setId(cursor.getInt(cursor.getColumnIndex("id")));
				info.setSerialNumber(cursor.getString(cursor
						.getColumnIndex("serialNumber")));
				info.setShippingNoteNumber(cursor.getString(cursor
						.getColumnIndex("shippingNoteNumber")));
				info.setShippingNoteInfo(cursor.getString(cursor
						.getColumnIndex("shippingNoteInfo")));
				info.setRemark(cursor.getString(cursor
						.getColumnIndex("remark")));

				list.add(info);
				if (cursor.isLast()) {
					break;
				}
				cursor.moveToNext();
			}

		}
		cursor.close();
		return list;
	}

	public List<DataModel> query(String shippingNoteNumber){

		List<DataModel> list = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String[] args = {shippingNoteNumber };
		Cursor cursor = db.rawQuery(
				"SELECT * FROM " + TABLE_NAME + " WHERE shippingNoteNumber = ?", args);
		// Same walk as the two-key query, matching on the note number alone.
		if (cursor.moveToNext()) {
			while (true) {
				DataModel info = new DataModel();
				info.setId(cursor.getInt(cursor.getColumnIndex("id")));
				info.setSerialNumber(cursor.getString(cursor
						.getColumnIndex("serialNumber")));
				info.setShippingNoteNumber(cursor.getString(cursor
						.getColumnIndex("shippingNoteNumber")));
				info.setShippingNoteInfo(cursor.getString(cursor
						.getColumnIndex("shippingNoteInfo")));
				info.setRemark(cursor.getString(cursor
						.getColumnIndex("remark")));

				list.add(info);
				if (cursor.isLast()) {
					break;
				}
				cursor.moveToNext();
			}

		}
		cursor.close();
		return list;
	}
	
	public List<DataModel> queryAll() {
		List<DataModel> list = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		// No selection or ordering is given, so all rows of msg come back.
		Cursor cursor = db.query(false,TABLE_NAME, null, null,
				null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				DataModel info = new DataModel();
				info.setId(cursor.getInt(cursor.getColumnIndex("id")));
				info.setSerialNumber(cursor.getString(cursor
						.getColumnIndex("serialNumber")));
				info.setShippingNoteNumber(cursor.getString(cursor
						.getColumnIndex("shippingNoteNumber")));
				info.setShippingNoteInfo(cursor.getString(cursor
						.getColumnIndex("shippingNoteInfo")));
				info.setRemark(cursor.getString(cursor
						.getColumnIndex("remark")));

				list.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}


	// 删除资料
	public void delete(String shippingNoteNumber, String serialNumber) {
		String whereStr = "shippingNoteNumber = ? and serialNumber = ?";
		String[] dArgs = { shippingNoteNumber,serialNumber};

		// The whole table is scanned first. The delete runs only when some row has equal serial
		// and note numbers, and its where clause then removes all matching rows in one call.
		List<DataModel> list = queryAll();
		if(list != null && list.size() > 0){
			for (DataModel key: list){
				if (key.getSerialNumber().equals(serialNumber) && key.getShippingNoteNumber().equals(shippingNoteNumber)){
					mDB.delete(TABLE_NAME, whereStr, dArgs);
				}
			}
		}
	}

	// 更改提单信息
	public void update(int id, String shippingNoteNumber, String serialNumber, String shippingNoteInfo) {
		String whereStr = "id = ?";
		String[] dArgs = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("shippingNoteNumber", shippingNoteNumber);
		cv.put("serialNumber", serialNumber);
		cv.put("shippingNoteInfo", shippingNoteInfo);
		// Rows are matched by id; remark is not written, so it keeps its stored value.
		mDB.update(TABLE_NAME, cv, whereStr, dArgs);
	}

	public int update(DataModel info,String where) {
		// Passes null args, so where must hold its values inline rather than ? placeholders.
		return update(info, where, null);
	}

	private int update(DataModel info, String where, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put("shippingNoteNumber", info.getShippingNoteNumber());
		values.put("serialNumber", info.getSerialNumber());
		// Only the two key columns are written, so shippingNoteInfo and remark keep their stored
		// values; returns how many rows changed.
		return mDB.update(TABLE_NAME, values, where, whereArgs);
	}
	
	/**
	 * For each model, if a row already has its shippingNoteNumber and serialNumber, those rows are
	 * updated and state becomes the first found row's id. Otherwise a row is inserted,
	 * with a null remark stored as "". Returns -1 at the first failed insert, and also for an
	 * empty list.
	 */
	public long insert(List<DataModel> seriesLists) {
		//同步数据
		long state = -1;
		for (int i = 0; i < seriesLists.size(); i++) {
			DataModel dataModel = seriesLists.get(i);
			String where = "shippingNoteNumber = ? and serialNumber = ?";
			String[] whereArgs = {
					String.valueOf(dataModel.getShippingNoteNumber()),
					String.valueOf(dataModel.getSerialNumber()) };
			// The lookup reads through getReadableDatabase, while the writes below go through mDB.
			List<DataModel> list = query(dataModel.getShippingNoteNumber(), dataModel.getSerialNumber());
			if (list.size() > 0) {
				state = update(dataModel, where, whereArgs);
				// The update's row count is overwritten, so state becomes the first returned row's
				// id; if the lookup returns ids 4 then 9, state is 4.
				state = list.get(0).getId();
			} else {
				ContentValues cv = new ContentValues();
				cv.put("shippingNoteNumber", dataModel.getShippingNoteNumber());
				cv.put("serialNumber", dataModel.getSerialNumber());
				cv.put("shippingNoteInfo", dataModel.getShippingNoteInfo());
				cv.put("remark",
						TextUtils.isEmpty(dataModel.getRemark()) ? "" : dataModel.getRemark());
				state = mDB.insert(TABLE_NAME, "", cv);
				if (state == -1) {
					return state;
				}
			}
		}
		// After a full pass, state holds the result for the last model: either its new row id or
		// its first existing id.
		return state;
	}
}
