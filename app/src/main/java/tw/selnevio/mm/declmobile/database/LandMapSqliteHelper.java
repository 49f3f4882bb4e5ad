/*
 * Finds the downloaded land-parcel SpatiaLite file for a section and looks up parcel centroids in
 * it. getInstance builds one helper per three-character section through DownloadInfo and keeps it
 * in a static map. getCenterByLandNumber then opens the file read-only, runs one query and closes
 * the file again on every call. The status field is shared by the open, close and lookup steps,
 * and a lookup polls it before it starts.
 */
package tw.selnevio.mm.declmobile.database;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsqlite.Callback;
import jsqlite.Database;

import tw.selnevio.mm.declmobile.download.DownloadInfo;

public class LandMapSqliteHelper
{
	/**
	 * Static cache of helpers keyed by section. A failed construction is never stored, so a later
	 * call for the same section tries again.
	 */
	private static Map<String, LandMapSqliteHelper> landMapSqliteHelperMap = new HashMap<String, LandMapSqliteHelper>();
	private File mDataBaseFile = null;
	private Database mDatabase = null;
	private String mTableName = null;	
	private Status mStatus = Status.NULL;
	
	private enum Status
	{
		OPEN, EXCUTE, CLOSE, NULL
	}	

	/**
	 * Throws when the file is missing, so getInstance never caches a helper for an absent
	 * database.
	 */
	public LandMapSqliteHelper(String dbPath, String tableName) throws Exception
	{
		mDataBaseFile = new File(dbPath);
		if (!mDataBaseFile.exists())
		{
			throw new Exception("Database file not exist.");			
		}		
		mTableName = tableName;
	}
	
	public static LandMapSqliteHelper getInstance(Context context, String section)
	{		
		LandMapSqliteHelper landMapSqliteHelper = landMapSqliteHelperMap.get(section);
		// Only sections of exactly three characters are built, and any other uncached section
		// returns null. The first character is passed to DownloadInfo separately, along with the
		// full section.
		if (landMapSqliteHelper == null && section.length() == 3)
		{
			DownloadInfo downloadInfo = new DownloadInfo(context, section.substring(0, 1), section);
			if (downloadInfo.isExistLand)
			{
				try
				{
					landMapSqliteHelper = new LandMapSqliteHelper(downloadInfo.landFile.getAbsolutePath(), "Landmap");
					landMapSqliteHelperMap.put(section, landMapSqliteHelper);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}				
			}
		}
		return landMapSqliteHelper;
	}
	
	private void openDatabase() throws jsqlite.Exception
	{		
		// After a close the status is CLOSE, so the same Database object is reused and reopened. A
		// new one is made only when none exists or the status is NULL.
		if (mDatabase == null || Status.NULL == mStatus)
		{				
			mDatabase = new Database();
		}
		
		mDatabase.open(mDataBaseFile.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READONLY);
		
		mStatus = Status.OPEN;
	}
	
	private void closeDatabase() throws jsqlite.Exception
	{		
		if (mDatabase != null)
		{
			mDatabase.close();
			mStatus = Status.CLOSE;
		}
		else
		{
			mStatus = Status.NULL;
		}		
	}
	
	public LatLng getCenterByLandNumber(String newSection, String landNumber) throws InterruptedException, jsqlite.Exception
	{
		// Waits in 300 ms steps until the status is no longer EXCUTE before it opens the file.
		while (Status.EXCUTE == mStatus)
		{
			this.wait(300);
		}
		
		openDatabase();
		
		// Centroids are transformed to SRID 4326, so X is longitude and Y is latitude. The
		// single-quoted names that follow are string literals, and only the first two columns are
		// read.
		String selectSql = "SELECT X(ST_Transform(Centroid(Geometry), 4326)) , Y(ST_Transform(Centroid(Geometry), 4326)) ";
		selectSql += ",'PK_UID', 'AREA', 'LANDNO', 'LANDNO8', 'MAPNO', 'NEW_SECTIO', 'Geometry'";		
		// LIKE with % on both sides matches the land number anywhere in LANDNO8, so a partial
		// number can match several parcels.
		selectSql += " FROM '" + mTableName + "' where NEW_SECTIO = '" + escapeLiteral(newSection) + "' AND LANDNO8 like '%" + escapeLiteral(landNumber) + "%'";
		
		Log.w(getClass().getName(), selectSql);
        
		final List<String> resultData = new ArrayList<String>();		
		mDatabase.exec(selectSql, new Callback()
		{
			@Override
			public void columns(String[] args)
			{

			}

			// Returning false lets the query go on, so every matching row appends its X and Y.
			// Only the first pair is used.
			@Override
			public boolean newrow(String[] args)
			{
				resultData.add(args[0]);
				resultData.add(args[1]);					
				return false;
			}

			@Override
			public void types(String[] args)
			{

			}
		});
		
		closeDatabase();
		
		// At least two entries means at least one row. LatLng takes latitude first, so index 1 is
		// passed before index 0.
		if (resultData.size() > 1)
		{
			Log.w(getClass().getName(), resultData.get(0));
			Log.w(getClass().getName(), resultData.get(1));
			
			return new LatLng(Double.parseDouble(resultData.get(1)), Double.parseDouble(resultData.get(0)));
		}
		else
		{		
			return null;
		}
	}

	/**
	 * Doubles each single quote so the value stays inside its SQL literal, so a'b becomes a''b. A
	 * null value becomes the text "null".
	 */
	private static String escapeLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}
}
