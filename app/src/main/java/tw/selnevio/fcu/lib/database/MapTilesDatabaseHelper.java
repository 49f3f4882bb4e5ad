/*
 * Builds and reads an MBTiles-style tile store on top of DatabaseHelper. CheckAndBuildMbtiles
 * creates the tiles and metadata tables when they are missing, getTile fetches one tile image as
 * bytes, and TileInsert and ClearTile write to the store.
 */
package tw.selnevio.fcu.lib.database;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

public class MapTilesDatabaseHelper extends DatabaseHelper{
	
	public MapTilesDatabaseHelper(Context context, String pathName, String FileName) {
		super(context, new File(pathName,FileName).getAbsolutePath());
	}

	public byte[] getTile(int x, int y, int zoom){
		
		// x goes to tile_column and y to tile_row, so getTile(3, 5, 4) matches column 3, row 5,
		// zoom 4; null means there is no tile. The connection stays open, so a caller reading many
		// tiles closes it once.
		String strImgQuery = String.format("SELECT tile_data FROM tiles WHERE tile_column = %d AND tile_row = %d AND zoom_level = %d", x, y, zoom);
		return excuteSelectSingleBlobResult(strImgQuery, false);
	}
	
	public long TileInsert(String table, String nullColumnHack, ContentValues values){
		return excuteInsert(table, nullColumnHack, values);
	}
	public void ClearTile()
	{
		// Empties the table but keeps its schema and indexes.
		String strDelete = "DELETE FROM tiles ";
		excuteNoneQuery(strDelete);
	}
	
	// Returns whether the tiles table already existed before this call
	public boolean CheckAndBuildMbtiles(String format){
		boolean bRet = false;
		if(createDatabase())
		{			
			Object result = excuteSelectSingleResult("SELECT name FROM sqlite_master WHERE type='table' AND name='tiles'",false);			
			bRet = result != null ? true : false;
			if(false==bRet)
			{
				// The unique index allows only one tile for each zoom, column and row.
				excuteNoneQuery("CREATE TABLE IF NOT EXISTS tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)",false);
				excuteNoneQuery("CREATE UNIQUE INDEX IF NOT EXISTS tile_index ON tiles (zoom_level, tile_column, tile_row)",false);
			}
			result = excuteSelectSingleResult("SELECT name FROM sqlite_master WHERE type='table' AND name='metadata'",false);
			boolean bMetadata = result != null ? true : false;
			if(false==bMetadata)
			{
				excuteNoneQuery("CREATE TABLE IF NOT EXISTS metadata (name text, value text)",false);
				excuteNoneQuery("CREATE UNIQUE INDEX IF NOT EXISTS name ON metadata (name)",false);
				excuteNoneQuery("INSERT INTO metadata VALUES ('name', 'LandTile' )",false);
				excuteNoneQuery("INSERT INTO metadata VALUES ('type', 'baselayer')",false);
				excuteNoneQuery("INSERT INTO metadata VALUES ('version', '1.1')",false);
				excuteNoneQuery("INSERT INTO metadata VALUES ('description', 'Create By Crop2')",false);
				// Single quotes in format are doubled so the value stays inside the SQL literal:
				// a'b is written as 'a''b'. A null format is stored as the text null.
				excuteNoneQuery("INSERT INTO metadata VALUES ('format', '"+String.valueOf(format).replace("'", "''")+"' )",false);
				
			}
			// Every step above passed false, so this single close ends the shared connection.
			closeDatabase();
		}
		return bRet;
	}
}
