/*
 * Wraps one SQLite file at a given path with helpers that open it, run a statement, and by default
 * close it again. Every query and write method first calls openDatabase, which reuses the shared
 * mDatabase connection or reopens it. The method then runs its statement and closes the connection
 * unless isClose is false. Passing false lets a caller chain calls on one connection, but that
 * caller then owes a final closeDatabase.
 */
package tw.selnevio.fcu.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
		
	/**
	 * Fixed at 1 and handed to SQLiteOpenHelper; the shown code never asks that helper for a
	 * database, so no upgrade runs through it.
	 */
	private static final int mDatabaseVersion = 1;
	/**
	 * Shared connection; when it is null or closed, the next open call reopens it, and
	 * closeDatabase sets it back to null.
	 */
	protected SQLiteDatabase mDatabase;
	protected Context mContext;
	protected String mDatabasePath;
	
	public DatabaseHelper(Context context, String filePath) {
		super(context, filePath, null, mDatabaseVersion);
		mContext = context;
		mDatabasePath = filePath;
	}

	/**
	 * Checks only that the file is on disk, not that it holds a valid database or is open.
	 */
	public Boolean isExist(){
		File file = new File(mDatabasePath);
		return file.exists();
	}
	
	/**
	 * Opens read-write without creating the file. A missing file is only reported and mDatabase
	 * stays as it was, so callers need the file to exist first; createDatabase can make it. Open
	 * errors are printed and swallowed.
	 */
	public void openDatabase(){
		if(isExist()){
			try{
				if(mDatabase == null)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
				else if(mDatabase.isOpen()==false)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}else{
			System.err.println("Database not exist.");
		}
	}
	
	/**
	 * Unlike openDatabase, a missing file is created with CREATE_IF_NECESSARY, and an open failure
	 * returns false instead of being ignored.
	 */
	public boolean createDatabase(){
		if(isExist()){			
			try{
				if(mDatabase == null)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
				else if(mDatabase.isOpen()==false)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
			}catch(SQLiteException e){
				e.printStackTrace();
				return false;
			}
		}else{
			try{
				if(mDatabase == null)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				else if(mDatabase.isOpen()==false)
					mDatabase = SQLiteDatabase.openDatabase(mDatabasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			}catch(SQLiteException e){
				e.printStackTrace();
				return false;
			}
		}		
		return true;
	}
	
	public void closeDatabase(){
		if(mDatabase != null)
 		{
			 if(mDatabase.isOpen()==true)
				 mDatabase.close();
 		}
		// Clearing the field afterwards forces the next call to reopen the file.
		SQLiteDatabase.releaseMemory();
		mDatabase = null;
	}
	
	/**
	 * Empty; the shown methods open the file directly with SQLiteDatabase.openDatabase, so these
	 * callbacks run only if a caller uses getReadableDatabase or getWritableDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}
	
	/**
	 * Reads every column with getString, so numbers come back as text: a row (3, 5) becomes ["3",
	 * "5"]. No rows give an empty list.
	 */
	protected List<List<Object>> excuteSelect(String sql, Boolean isClose){
		openDatabase();		
		List<List<Object>> tables = new ArrayList<List<Object>>();
		tables.addAll(getResult(mDatabase.rawQuery(sql, null)));
		if(true == isClose) closeDatabase();
		return tables;
	}

	protected List<List<Object>> excuteSelect(String sql){
		return excuteSelect(sql,true);
	}
	
	protected List<Object> excuteSelectSingleRow(String sql, Boolean isClose){
		openDatabase();
		List<Object> row = new ArrayList<Object>();
		row.addAll(getResultSingleRow(mDatabase.rawQuery(sql, null)));
		if(true == isClose) closeDatabase();
		return row;
	}

	protected List<Object> excuteSelectSingleRow(String sql){
		return excuteSelectSingleRow(sql,true);
	}
	
	/**
	 * Returns the first column of the first row as a string, or null when there are no rows; the
	 * cursor is closed before the optional database close.
	 */
	protected Object excuteSelectSingleResult(String sql, Boolean isClose){
		openDatabase();
		Object fieldVal = null;
		Cursor mCursor = mDatabase.rawQuery(sql, null);
		
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();				
			fieldVal = mCursor.getString(0);
		}
		
		mCursor.close();
		if(true == isClose) closeDatabase();		
		return fieldVal;
	}
	
	protected Object excuteSelectSingleResult(String sql){
		return excuteSelectSingleResult(sql,true);
	}

	protected byte[] excuteSelectSingleBlobResult(String sql, Boolean isClose){
		openDatabase();
		byte[] fieldVal = null;
		Cursor mCursor = mDatabase.rawQuery(sql, null);
		
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();				
			fieldVal = mCursor.getBlob(0);
		}
		
		mCursor.close();
		if(true == isClose) closeDatabase();		
		return fieldVal;
	}
	
	protected byte[] excuteSelectSingleBlobResult(String sql){
		return excuteSelectSingleBlobResult(sql,true);
	}

	/**
	 * -1 marks an empty result and cannot be told apart from a stored -1.
	 */
	protected int excuteSelectSingleIntegerResult(String sql, Boolean isClose){
		openDatabase();
		int fieldVal = -1;
		Cursor mCursor = mDatabase.rawQuery(sql, null);
		
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();				
			fieldVal = mCursor.getInt(0);
		}
		
		mCursor.close();
		if(true == isClose) closeDatabase();		
		return fieldVal;
	}
	
	protected int excuteSelectSingleIntegerResult(String sql){
		return excuteSelectSingleIntegerResult(sql,true);
	}
	
	protected void excuteNoneQuery(String sql, Boolean isClose){
		openDatabase();			
		mDatabase.execSQL(sql);
		if(true == isClose) closeDatabase();
	}
	
	protected void excuteNoneQuery(String sql){
		excuteNoneQuery(sql,true);
	}
	
	protected int excuteDelete(String table, String whereClause, String[] whereArgs, Boolean isClose){
		openDatabase();
		int rows = mDatabase.delete(table, whereClause, whereArgs);
		if(true == isClose) closeDatabase();
		return rows;
	}
	
	protected int excuteDelete(String table, String whereClause, String[] whereArgs){
		return excuteDelete(table, whereClause, whereArgs,true);
	}

	protected int excuteUpdate(String table, ContentValues values, String whereClause, String[] whereArgs, Boolean isClose){
		openDatabase();
		int rows = mDatabase.update(table, values, whereClause, whereArgs);
		if(true == isClose) closeDatabase();
		return rows;
	}
	
	protected int excuteUpdate(String table, ContentValues values, String whereClause, String[] whereArgs){
		return excuteUpdate(table, values, whereClause, whereArgs,true);
	}


	protected long excuteInsert(String table, String nullColumnHack, ContentValues values, Boolean isClose){
		openDatabase();
		long rowId = mDatabase.insert(table, nullColumnHack, values);
		if(true == isClose) closeDatabase();
		return rowId;
	}
	
	protected long excuteInsert(String table, String nullColumnHack, ContentValues values){
		return excuteInsert(table, nullColumnHack, values,true);
	}
	
	/**
	 * The argument is everything after FROM: count("tiles WHERE zoom_level = 5") runs SELECT
	 * COUNT(*) FROM tiles WHERE zoom_level = 5, and a reply of "42" is parsed to 42.
	 */
	protected int count(String sql){
		String query = "SELECT COUNT(*) FROM " + sql;
		String ret = String.valueOf(excuteSelectSingleResult(query));
		return Integer.valueOf(ret);
	}
	
	/**
	 * Closes the cursor itself, so callers pass a fresh rawQuery cursor and must not use it
	 * afterwards.
	 */
	private List<List<Object>> getResult(Cursor mCursor){		
		List<List<Object>> rows = new ArrayList<List<Object>>();
		
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			List<Object> row = new ArrayList<Object>();
			do{
				row = new ArrayList<Object>();
				for(int i=0;i<mCursor.getColumnCount();i++){
					row.add(mCursor.getString(i));
				}
				rows.add(row);
			}while(mCursor.moveToNext());
		}
		mCursor.close();
		return rows;
	}
	
	/**
	 * Reads only the first row; extra rows are ignored, and an empty result gives an empty list.
	 */
	private List<Object> getResultSingleRow(Cursor mCursor){		
		List<Object> row = new ArrayList<Object>();
		
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			
			for(int i=0;i<mCursor.getColumnCount();i++){
				row.add(mCursor.getString(i));
			}
		}
		mCursor.close();
		return row;
	}
	
	/**
	 * Expects a table INFO with a VERSION column and returns -1 when it has no row; this value is
	 * separate from the fixed helper version above.
	 */
	public int getVersion() {
		Object versionObj = excuteSelectSingleResult("SELECT VERSION FROM INFO");
		return versionObj == null ? -1 : Integer.valueOf(versionObj.toString());
	}
}
