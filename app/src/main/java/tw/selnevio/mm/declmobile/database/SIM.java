/*
 * Holds one record for the gis_sim table and writes it out as SQL text. A leading * on SIM_SN
 * marks a new record and $ marks an edited one. Both SQL builders strip that marker before they
 * use the serial as the key. The insert writes every column, while the update writes only GATEGORY
 * and NOTE.
 */
package tw.selnevio.mm.declmobile.database;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.selnevio.mm.declmobile.data.MainData;

public class SIM implements Serializable
{
	public String SIM_SN;
	public String EID;
	public String SECTION;
	public String LANDNO8;
	public String NOTE;
	public String CREATEID;
	public String GATEGORY;
	public Date ADATE;
	public double LON;
	public double LAT;

	public String getDisplaySection()
	{
		// SECTION needs at least three characters. Its first three select the inner map of
		// MainData.SectionData, and the full value selects the name within that map.
		return SECTION + " " + MainData.SectionData.get(SECTION.substring(0, 3)).get(SECTION);
	}

	public boolean isNewData()
	{
		return SIM_SN.startsWith("*");
	}

	public boolean isEditedData()
	{
		return SIM_SN.startsWith("$");
	}	
	
	public String createInsertSqlCommand()
	{
		SimpleDateFormat adateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String simSN = SIM_SN;
		if (simSN.startsWith("*") || simSN.startsWith("$"))
		{
			// Drops the one-character marker, so *123 becomes 123.
			simSN = simSN.substring(1, simSN.length());
		}
		String sql = "INSERT INTO gis_sim (sim_sn, section, landno8, note, createid, gategory, lon, lat, adate) values (" + quote(simSN) + ",";
		sql += quote(SECTION) + ",";
		sql += quote(LANDNO8) + ",";
		sql += quote(NOTE) + ",";
		sql += quote(CREATEID) + ",";
		sql += quote(GATEGORY) + ",";
		// Coordinates are appended unquoted, as Java's text form of a double.
		sql += LON + ",";
		sql += LAT + ",";
		sql += "'" + adateFormat.format(ADATE) + "'";
		sql += ");";
		return sql;
	}

	public String createUpdateSqlCommand()
	{
		String simSN = SIM_SN;
		if (simSN.startsWith("*") || simSN.startsWith("$"))
		{
			simSN = simSN.substring(1, simSN.length());
		}
		String sql = "update gis_sim set ";
		sql += "GATEGORY = " + quote(GATEGORY) + ", ";
		sql += "NOTE = " + quote(NOTE);
		sql += " where SIM_SN = " + quote(simSN);
		return sql;
	}	

	private static String quote(String value)
	{
		// Wraps the value in single quotes and doubles any quotes inside it, so it's becomes
		// 'it''s'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
