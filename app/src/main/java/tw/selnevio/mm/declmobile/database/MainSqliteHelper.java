/*
 * Reads lookup tables from the bundled Main.sqlite database and turns them into sorted maps for
 * the rest of the app. The database is opened once, while the helper is being constructed, and
 * kept in a field that every query method uses. onCreate and onUpgrade do nothing, so the tables
 * must already be in the file. Most queries go through getDataBySql, which turns rows into a
 * cdno-to-cdexp TreeMap; the crop-group, status and rule methods walk their own cursors to build
 * nested maps. Each method closes its cursor but leaves the database open.
 */
package tw.selnevio.mm.declmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainSqliteHelper extends SQLiteOpenHelper
{
	private final static String TAG = "MainSqliteHelper";
	//取得main.sqlite資料庫
	SQLiteDatabase mdatabase = getReadableDatabase();
	
	public MainSqliteHelper(Context context)
	{
		//建構子參數有(context, 資料檔名稱, null, 版本)
		super(context, "Main.sqlite", null, 1);		
	}

	
	//當呼叫getReadableDatabase()或getWritableDatabase()方法取得資料庫連線後，就會呼叫onOpen()方法。
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		//關閉寫入輔助
		db.disableWriteAheadLogging();
	}	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//Main.sqlite資料已存在，不需建立資料表
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		//不處理版本更新
	}	
	
	//取得縣市資料
	public Map<String, String> getCityData()
	{
		String sql = "Select * from CODES where cdtyp = '01'";
		return getDataBySql(sql);
	}
	
	public Map<String, String> getTownData()
	{
		// Leaves out codes whose cdno ends in 00.
		String sql = "Select * from CODES where cdtyp = '02' and cdno not like '%00'";
		return getDataBySql(sql);
	}
	
	public Map<String, String> getSectionData()
	{
		String sql = "Select * from CODES where cdtyp = '05'";
		return getDataBySql(sql);
	}

	//獲得作物代號資料
	public Map<String, String> getCropData()
	{
		// The value is the code, a space and then its description, so a crop is shown with its
		// number in front.
		String sql = "Select cdno, (cdno || ' ' || cdexp) as cdexp from CODES where cdtyp = '08'";
		return getDataBySql(sql);
	}
	
	/**
	 * Maps each type-08 crop code to its cdexp2 group. A later row with the same cdno replaces an
	 * earlier one.
	 */
	public Map<String, String> getCropGropMapping()
	{
		Map<String, String> cropGroupMapping = new TreeMap<String, String>();
		String sql = "select * from CODES where cdtyp='08'";
		Cursor cursor = mdatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			cropGroupMapping.put(cursor.getString(cursor.getColumnIndex("cdno")), cursor.getString(cursor.getColumnIndex("cdexp2")));
			cursor.moveToNext();
		}
		cursor.close();
		return cropGroupMapping;
	}
	
	//獲得作物群組資料
	public Map<String, Map<String, String>> getCropGroupData()
	{
		// Groups come back distinct and sorted. Each one becomes a key in the result, even if it
		// ends up with no crops.
		String cropGroupSql = "select distinct cdexp2 from CODES where cdtyp = '08' order by cdexp2";
		Cursor cursor = mdatabase.rawQuery(cropGroupSql, null);
		cursor.moveToFirst();
		List<String> cropGroupList = new ArrayList<String>();
		while (!cursor.isAfterLast())
		{
			cropGroupList.add(cursor.getString(cursor.getColumnIndex("cdexp2")));
			cursor.moveToNext();
		}
		cursor.close();
		
		Map<String, Map<String, String>> cropGroupData = new TreeMap<String, Map<String, String>>();
		// The year used for initial_crop_setting is the calendar year minus 1911, so a year Y is
		// queried as Y-1911.
		int currentTwYear = Calendar.getInstance().get(Calendar.YEAR) - 1911; // 民國年
		
		// 當年度查無設定資料時，改用前一年度之資料
		String initCropExistSql = "select cdno, (cdno || ' ' || cdexp) as cdexp FROM initial_crop_setting i join CODES on cdtyp = '08' and cdno = ini_crop";
		initCropExistSql += " WHERE ini_year = '" + currentTwYear + "' order by cdno";

		Map<String, String> cropExistList = getDataBySql(initCropExistSql);
		
		// The fallback checks whether the year has any setting at all, not whether each group has
		// one, and goes back only one year. A group with no rows in the chosen year still gets an
		// empty map.
		if (cropExistList.size() == 0)
		{
			currentTwYear = currentTwYear - 1;
		}
		
		for (String cropGroup : cropGroupList)
		{
			Map<String, String> cropData = new TreeMap<String, String>();
						
			String initCropSelSql = "select cdno, (cdno || ' ' || cdexp) as cdexp FROM initial_crop_setting i join CODES on cdtyp = '08' and cdno = ini_crop";
			initCropSelSql += " WHERE ini_year = ? and ini_crop_type = ? order by cdno";
			// The year and group are bound as parameters rather than joined into the SQL.
			// String.valueOf turns a null group into the text "null".
			cursor = mdatabase.rawQuery(initCropSelSql, new String[] { String.valueOf(currentTwYear), String.valueOf(cropGroup) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				cropData.put(cursor.getString(cursor.getColumnIndex("cdno")), cursor.getString(cursor.getColumnIndex("cdexp")));
				cursor.moveToNext();
			}	
			cursor.close();
			cropGroupData.put(cropGroup, cropData);
		}
		
		return cropGroupData;
	}
	
	public Map<String, List<String>> getCrop_O_Group_YearCity()
	{
		Map<String, List<String>> cropExistYearCityGroup = new TreeMap<String, List<String>>();
		// 取得前一民國年度起的各縣市作物設定
		String sql = "select (ini_year || ini_city) as city_key, ini_crop from initial_crop_setting where ini_city != '99' and ini_year>=(strftime('%Y', date('now'))-1912) order by city_key, ini_crop";
		Cursor cursor = mdatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			String cityKey = cursor.getString(cursor.getColumnIndex("city_key"));
			String crop = cursor.getString(cursor.getColumnIndex("ini_crop"));
			// Rows arrive sorted by key and then by crop, so each list keeps its crops in
			// ascending order.
			if (!cropExistYearCityGroup.containsKey(cityKey))
			{
				cropExistYearCityGroup.put(cityKey, new ArrayList<String>());
			}
			cropExistYearCityGroup.get(cityKey).add(crop);
			cursor.moveToNext();
		}
		cursor.close();
		
		return cropExistYearCityGroup;
	}
	
	public Map<String, String> getRehabilitationGroup()
	{
		// Only crop codes whose cdexp2 is X count as groups here.
		String sql = "select * from CODES where cdtyp = '08' and cdexp2 = 'X'";

		return getDataBySql(sql);
	}
	
	public Map<String, Map<String, String>> getRehabilitationGroupData()
	{
		Map<String, String> resRehabGroupList = getRehabilitationGroup();
		Map<String, Map<String, String>> resRehabGroupData = new TreeMap<String, Map<String, String>>();
		
		// For each such group code, collects the crop codes whose crf points to it. A group with
		// no members maps to an empty map.
		for (String rehabGroup : resRehabGroupList.keySet())
		{
			String sql = "select * from CODES where cdtyp = '08' and crf = ?";
			resRehabGroupData.put(rehabGroup, getDataBySql(sql, new String[] { String.valueOf(rehabGroup) }));
		}
		
		return resRehabGroupData;
	}
	
	public Map<String, String> getRehabilitationNumberGroupMapping()
	{
		Map<String, String> numberGroupMapping = new TreeMap<String, String>();
		// Rows with an empty crf are left out. Rows with a NULL crf also drop out, because <>
		// compared with NULL is never true.
		String sql = "select * from CODES where cdtyp = '08' and crf <> ''";
		Cursor cursor = mdatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			numberGroupMapping.put(cursor.getString(cursor.getColumnIndex("cdno")), cursor.getString(cursor.getColumnIndex("crf")));
			cursor.moveToNext();
		}
		cursor.close();
		return numberGroupMapping;
	}
	
	//獲得取銷查詢狀態資料(圖例)
	public Map<String, Map<String, String>> getResStatus()
	{
		String sql = "SELECT * FROM CODES WHERE cdtyp = '35'";
		Cursor cursor = mdatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		Map<String, Map<String, String>> resStatus = new TreeMap<String, Map<String, String>>();
		
		while (!cursor.isAfterLast())
		{
			String cdno = cursor.getString(cursor.getColumnIndex("cdno"));
			String cdexp = cursor.getString(cursor.getColumnIndex("cdexp"));
			// Each character of cdexp2 is its own group key. A row whose cdexp2 is "AB" is listed
			// under both "A" and "B", and a row with an empty cdexp2 appears under none.
			char[] cdexp2 = cursor.getString(cursor.getColumnIndex("cdexp2")).toCharArray();
			
			for (char key : cdexp2)
			{
				String keyS = String.valueOf(key);
				if (resStatus.get(keyS) == null)
				{
					resStatus.put(keyS, new TreeMap<String, String>());
				}
				resStatus.get(keyS).put(cdno, cdexp);
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		return resStatus;
	}	
	
	//獲得取銷查詢規則資料(規則)
	public Map<String, Map<String, String>> getResRule()
	{
		String sql = "SELECT * FROM CODES WHERE cdtyp = '36'";
		Cursor cursor = mdatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		Map<String, Map<String, String>> resRule = new TreeMap<String, Map<String, String>>();
		// "ALL" exists even when no rows match. Every rule is also added to it, whatever its
		// cdexp2.
		resRule.put("ALL", new TreeMap<String, String>());
		while (!cursor.isAfterLast())
		{
			String cdno = cursor.getString(cursor.getColumnIndex("cdno"));
			String cdexp = cursor.getString(cursor.getColumnIndex("cdexp"));
			char[] cdexp2 = cursor.getString(cursor.getColumnIndex("cdexp2")).toCharArray();
			
			for (char key : cdexp2)
			{
				String keyS = String.valueOf(key);
				if (resRule.get(keyS) == null)
				{
					resRule.put(keyS, new TreeMap<String, String>());
				}
				resRule.get(keyS).put(cdno, cdexp);
			}
			
			resRule.get("ALL").put(cdno, cdexp);
			
			cursor.moveToNext();
		}
		cursor.close();
		
		return resRule;
	}
	
	public Map<String, String> getReplantCropList(String city, String year, String group)
	{
		// Rows for city 99 are returned along with rows for the requested city. Only type-X
		// settings whose crf equals group are kept, keyed by ini_crop.
		String sql = "select * from initial_crop_setting i join codes on cdtyp = '08' and cdno = ini_crop where ini_year = ? and ini_city in ('99', ?) and ini_crop_type = 'X' and crf = ?";
		Cursor cursor = mdatabase.rawQuery(sql, new String[] { String.valueOf(year), String.valueOf(city), String.valueOf(group) });
		cursor.moveToFirst();
		Map<String, String> cropList = new TreeMap<String, String>();
		while (!cursor.isAfterLast())
		{
			cropList.put(cursor.getString(cursor.getColumnIndex("ini_crop")), cursor.getString(cursor.getColumnIndex("cdexp")));
			cursor.moveToNext();
		}
		cursor.close();
		
		return cropList;
	}
	
	/**
	 * 依照所傳入sql語法查詢資料，並回傳Map資料
	 * @param sql 查詢語法
	 * @return cdno 對應 cdexp 的資料
	 */
	private Map<String, String> getDataBySql(String sql)
	{
		return getDataBySql(sql, null);
	}

	/**
	 * Expects the query to return columns named cdno and cdexp. A null selectionArgs runs the SQL
	 * with no bound parameters. When cdno repeats, the last row wins, and the TreeMap sorts keys
	 * as strings.
	 */
	private Map<String, String> getDataBySql(String sql, String[] selectionArgs)
	{
		Map<String, String> category = new TreeMap<String, String>();
		Cursor cursor = mdatabase.rawQuery(sql, selectionArgs);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty map is returned.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			category.put(cursor.getString(cursor.getColumnIndex("cdno")), cursor.getString(cursor.getColumnIndex("cdexp")));
			cursor.moveToNext();
		}
		cursor.close();
		return category;
	}
}
