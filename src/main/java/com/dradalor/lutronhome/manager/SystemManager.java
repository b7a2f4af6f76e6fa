/*
 * Keeps the app's list of saved processor systems in memory and mirrors it into an SQLite database
 * that has a system table and a favzone table keyed to it. initializeSystems must run first: it
 * moves any legacy delimiter-packed system string from shared preferences into the database, reads
 * every row into mSystems, and then picks the default system by the ID stored in preferences. The
 * add, edit, delete and cloud-sync calls change both mSystems and the database. The default system
 * drives the demo checks and the edit-permission answers. The class is a lazily built singleton
 * whose helper opens the database through the app-wide context.
 */
package com.dradalor.lutronhome.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.EditObjectType;
import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.communication.remoteaccess.messages.GetDradalorInfoResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.DradalorSystemItem;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.SystemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SystemManager
{
	/**
	 * In-memory copy of every system row. It is null until initializeSystems runs, so
	 * getSystemById, setDefaultSystemByGuid and the other list users need that call first.
	 */
	private ArrayList<ProcessorSystem> mSystems;
	/**
	 * The system chosen as default. Null means not loaded: getDefaultSystem then throws and
	 * isLoaded returns false.
	 */
	private ProcessorSystem mDefaultSystem;
	/**
	 * ID of the system currently loaded into the project, or -1 when none is. deleteSystem resets
	 * it and the project when that system is removed.
	 */
	private int mCurrentLoadedSystemID = -1;
	private SystemDbHelper mHelper;
	
	/**
	 * Set only through setEditPermissions or setEditPermissionsEnabled. Until then they are null,
	 * and getEditPermission returns them unchanged.
	 */
	private EditPermissionType mKeypadEditPermission;
	private EditPermissionType mTimeclockEditPermission;
	private EditPermissionType mHVACEditPermission;
	
	/**
	 * Separators for the legacy preference string. Systems are split by SYSTEM_DELIMITER, each
	 * system's fields by this one, and the favorite-zone lists by ZONE_DELIMITER.
	 */
	private static final String SYSTEM_PARAMETER_DELIMITER = "<IAMTHESYSTEMPARAMETERDELIMTER>";
	private static final String SYSTEM_DELIMITER = "<IAMTHESYSTEMDELIMITER>";
	private static final String ZONE_DELIMITER = "<IAMTHEZONEDELIMTER>";
	
	/**
	 * Values of a system's demo ID, compared in isRadioRa2Demo, isHomeWorksDemo and isHWIDemo. Any
	 * other value, such as 0, marks a non-demo system.
	 */
	private static final int RA2_SYSTEM_ID = 1;
	private static final int HWQS_SYSTEM_ID = 2;
    	private static final int HWI_SYSTEM_ID = 3;
	
	/**
	 * Field positions inside one legacy system record after it is split by
	 * SYSTEM_PARAMETER_DELIMITER. They are not in numeric order: for example, index 12 is the HTTP
	 * port and index 16 the system type.
	 */
	private static final int SYSTEM_NAME_POSITION = 0;
	private static final int SYSTEM_URL_POSITION = 1;
	private static final int SYSTEM_TELNET_PORT_POSITION = 2;
	private static final int SYSTEM_USERNAME_POSITION = 3;
	private static final int SYSTEM_PASSWORD_POSITION = 4;
	private static final int SYSTEM_ID_POSITION = 5;
	private static final int SYSTEM_FAVORITE_ZONES_PATHS = 14;
	private static final int SYSTEM_FAVORITE_ZONES_OBJECT_TYPES = 15;
	private static final int SYSTEM_TYPE_POSITION = 16;
	private static final int SYSTEM_HTTP_PORT_POSITION = 12;
	private static final int SYSTEM_EXPORT_DATE_TIME = 13;
	private static final int SYSTEM_FAVORITE_OBJECT_PATH = 6;
	private static final int SYSTEM_FAVORITE_OBJECT_TYPE = 7;
	private static final int SYSTEM_FAVORITE_OBJECT_PAGE_NUM = 10;
	private static final int SYSTEM_LAST_STATE_PATH = 8;
	private static final int SYSTEM_LAST_STATE_OBJECT_TYPE = 9;
	private static final int SYSTEM_LAST_STATE_OBJECT_PAGE_NUM = 11;
	
	private static final int SYSTEM_MAX_PARAMETER = 16;
	
	/**
	 * Only records the ID; it does not check that a system with that ID exists.
	 */
	public void setCurrentLoadedSystem(int systemID)
	{
		mCurrentLoadedSystemID = systemID;
	}
	
	public int getCurrentLoadedSystemID()
	{
		return mCurrentLoadedSystemID;
	}
	
	/**
	 * Initialization-on-demand holder: the JVM builds INSTANCE once, the first time
	 * SingletonHolder is touched, without explicit locking.
	 */
	public static SystemManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	private static class SingletonHolder
	{
		private static SystemManager INSTANCE = new SystemManager();
	}
	
	/**
	 * Only builds the helper. No database is opened until a getWritableDatabase call.
	 */
	private SystemManager()
	{
		mHelper = new SystemDbHelper();
	}
	
	/**
	 * The order matters. The legacy migration must write its rows before loadSavedSystems reads
	 * the table, and loadDefaultSystem searches mSystems, so it must come last. mSystems is
	 * replaced here, so a second call drops the earlier list.
	 */
	public void initializeSystems()
	{
		mSystems = new ArrayList<ProcessorSystem>();
		oneTimeDbUpdate();
		loadSavedSystems();
		DebugLog.getInstance().debugLog("SystemManager loaded saved systems");
		loadDefaultSystem();
	}
	/**
	 * Owns the schema. onCreate builds the version-2 tables directly, including the three demo
	 * rows. onUpgrade walks each version from oldVersion+1 to newVersion, so a version-1 database
	 * gains the demo column and the HWI demo row.
	 */
	private class SystemDbHelper extends SQLiteOpenHelper
	{
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and each new
		 * number needs its own case there.
		 */
		private static final int VERSION = 2;
		private static final String DB_NAME = "lhc_systems.db";
		
		/**
		 * Column names. Their order in onCreate matches the positional cursor indexes used in
		 * loadSavedSystems, where 0 is sys_id and 20 is sys_demo_id.
		 */
		private static final String sys_id = "sys_id";
		private static final String sys_name = "sys_name";
		private static final String sys_address = "sys_address";
		private static final String sys_telnetport = "sys_telnetport";
		private static final String sys_downloadport = "sys_downloadport";
		private static final String sys_username = "sys_username";
		private static final String sys_password = "sys_password";
		private static final String sys_timestamp = "sys_timestamp";
		private static final String sys_type = "sys_type";
		private static final String sys_favobjpath = "sys_favobjpath";
		private static final String sys_favobjtype = "sys_favobjtype";
		private static final String sys_favobjpgnum = "sys_favobjpgnum";
		private static final String sys_laststatepath = "sys_laststatepath";
		private static final String sys_laststatetype = "sys_laststatetype";
		private static final String sys_laststatepgnum = "sys_laststatepgnum";
		private static final String sys_adotc_customer_id = "sys_adotc_customer_id";
		private static final String sys_adotc_device_id = "sys_adotc_device_id";
		private static final String sys_comm_mode = "sys_comm_mode";
        private static final String sys_serial_number = "sys_serial_number";
        private static final String sys_guid = "sys_guid";
		private static final String sys_demo_id = "sys_demo_id";
		private static final String favzone_id = "favzone_id";
        	private static final String favzone_path = "favzone_path";
		private static final String favzone_type = "favzone_type";
		private static final String favzone_system = "favzone_system";

		/**
		 * Uses the global context, so GUIGlobalSettings must hold a context before the singleton
		 * is first touched.
		 */
		public SystemDbHelper()
		{
			super(GUIGlobalSettings.getContext(), DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
            // The column order here must match the value order in the insert statements below and
            // the indexes read in loadSavedSystems.
            db.execSQL("create table system ("
								+ sys_id + " integer primary key,"
								+ sys_name + " text,"
								+ sys_address + " text,"
								+ sys_telnetport + " int,"
								+ sys_downloadport + " int,"
								+ sys_username + " text,"
								+ sys_password + " text,"
								+ sys_timestamp + " text,"
								+ sys_type + " int,"
								+ sys_favobjpath + " text,"
								+ sys_favobjtype + " int,"
								+ sys_favobjpgnum + " int,"
								+ sys_laststatepath + " text,"
								+ sys_laststatetype + " int,"
								+ sys_laststatepgnum + " int,"
								+ sys_adotc_customer_id + " int,"
								+ sys_adotc_device_id + " int," 
								+ sys_comm_mode + " int," 
                                + sys_serial_number + " int,"
                                + sys_guid + " int,"
								+ sys_demo_id + " int"
								+ ");");
			// Each favorite-zone row points at its system through favzone_system. updateSystem and
			// deleteSystem remove rows by that column.
			db.execSQL("create table favzone ("
									+ favzone_id + " integer primary key,"
									+ favzone_path + " text,"
									+ favzone_type + " int,"
									+ favzone_system + " integer,"
									+ "FOREIGN KEY("+ favzone_system + ") REFERENCES system("+sys_id+")" 
									+ ");");
			// The null ID lets SQLite assign the integer primary key, so on a fresh database the
			// three demo rows get IDs 1, 2 and 3 in this order. This row has demo ID 1, which
			// isRadioRa2Demo matches.
			db.execSQL("insert into system values(null," // ID
												+ "'RadioRA 2 Demo',"  // name
												+ "'0.0.0.0',"  // address
												+ "23," // telnet port
												+ "80," // http port
												+ "'mobileapp'," // telnet username
												+ "'',"  // telnet password
												+ "null," // timestamp
												+ "0," // system type
												+ "null," // favorite zone path
												+ "-1," // favorite zone type
												+ "0," // favorite zone page
												+ "null," // last loaded zone path
												+ "-1," // last loaded zone type
												+ "0," // last loaded zone page
												+ "-1," // adot customer id
												+ "-1," // adot device id
												+ "-1," // comm mode
                                                + "'hwqsdemoser'," // project serial
                                                + "'hwqsdemoguid'," // project guid
												+ "1" // demo id
												+ ");");
			// Second demo row: system type 1 and demo ID 2, which isHomeWorksDemo matches.
			db.execSQL("insert into system values(null," // ID
												+ "'Homeworks QS Demo',"  // name
												+ "'0.0.0.0',"  // address
												+ "23," // telnet port
												+ "80," // http port
												+ "'mobileapp'," // telnet username
												+ "'',"  // telnet password
												+ "null," // timestamp
												+ "1," // system type
												+ "null," // favorite zone path
												+ "-1," // favorite zone type
												+ "0," // favorite zone page
												+ "null," // last loaded zone path
												+ "-1," // last loaded zone type
												+ "0," // last loaded zone page
												+ "-1," // adot customer id
												+ "-1," // adot device id
												+ "-1," // comm mode
                                                + "'ra2demoser'," // project serial
                                                + "'ra2demoguid'," // project guid
												+ "2" // demo id
												+ ");");
			// Third demo row, with demo ID 3, which isHWIDemo matches. The version-2 upgrade adds
			// the same row, so fresh and upgraded databases both hold it.
			db.execSQL("insert into system values(null," // ID
					+ "'HWI Demo',"  // name
					+ "'0.0.0.0',"  // address
					+ "23," // telnet port
					+ "80," // http port
					+ "'mobileapp'," // telnet username
					+ "'',"  // telnet password
					+ "null," // timestamp
					+ "2," // system type
					+ "null," // favorite zone path
					+ "-1," // favorite zone type
					+ "0," // favorite zone page
					+ "null," // last loaded zone path
					+ "-1," // last loaded zone type
					+ "0," // last loaded zone page
					+ "-1," // adot customer id
					+ "-1," // adot device id
					+ "-1," // comm mode
					+ "'hwidemoser'," // project serial
					+ "'hwidemoguid'," // project guid
					+ "3" // demo id
					+ ");");
		}

		/**
		 * Runs each step in turn; for example, upgrading from 1 to 2 runs only case 2. Versions
		 * that have no case do nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			for (int version = (oldVersion + 1); version <= newVersion; version++)
			{
				switch (version)
				{
					case 2:
						addIsDemoColumnAndHWIDemo(db);
						break;
				}
			}
        }

		/**
		 * Adds sys_demo_id with a default of 0, so every existing row starts as non-demo. It then
		 * sets demo IDs 1 and 2 on rows 1 and 2 and appends the HWI demo row. The insert lists 21
		 * values because the new column is now the last one.
		 */
		private void addIsDemoColumnAndHWIDemo( SQLiteDatabase db )
		{
			// add is demo column
			db.execSQL("alter table system add sys_demo_id int not null default (0);");
			db.execSQL("update system set sys_demo_id='1' where sys_id='1';");
			db.execSQL("update system set sys_demo_id='2' where sys_id='2';");

			// add HWI Demo system
            db.execSQL("insert into system values(null," // ID
					+ "'HWI Demo',"  // name
					+ "'0.0.0.0',"  // address
					+ "23," // telnet port
					+ "80," // http port
					+ "'mobileapp'," // telnet username
					+ "'',"  // telnet password
					+ "null," // timestamp
					+ "2," // system type
					+ "null," // favorite zone path
					+ "-1," // favorite zone type
					+ "0," // favorite zone page
					+ "null," // last loaded zone path
					+ "-1," // last loaded zone type
					+ "0," // last loaded zone page
					+ "-1," // adot customer id
					+ "-1," // adot device id
					+ "-1," // comm mode
					+ "'hwidemoser'," // project serial
					+ "'hwidemoguid'," // project guid
					+ "3" // demo id
					+ ");");

		}
	}
	
	/**
	 * Reads every row of the system table into mSystems by column index. Stored ints are turned
	 * back into SystemType and DradalorObjectType values.
	 */
	private void loadSavedSystems()
	{
		DebugLog.getInstance().debugLog("SystemManager loadSaveSystems start");
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String command = "select * from system";

		Cursor cursor = db.rawQuery(command, null);
		
		cursor.moveToFirst();
		{
			do
			{
				ProcessorSystem sys = new ProcessorSystem();
				sys.setID(cursor.getInt(0));
				sys.setName(cursor.getString(1));
				sys.setUrl(cursor.getString(2));
				sys.setTelnetPort(cursor.getInt(3));
				sys.setXMLDownloadPort(cursor.getInt(4));
				sys.setTelnetUsername(cursor.getString(5));
				sys.setTelnetPassword(cursor.getString(6));
				sys.setExportDateAndTime(cursor.getString(7));
				// Stored as the int from SystemType.getIntValue, as written by getValuesForSystem.
				sys.setSystemType(SystemType.fromIntValue(cursor.getInt(8)));
				sys.setFavoriteObjectPath(cursor.getString(9));
				// Favorite and last-state types are stored as DradalorObjectType.getValue() and
				// mapped back through GUIManager.
				sys.setFavoriteObjectType(GUIManager.getZoneObjectTypeFromInt(cursor.getInt(10)));
				sys.setFavoriteObjectPageNum(cursor.getInt(11));
				sys.setLastStatePath(cursor.getString(12));
				sys.setLastStateObjectType(GUIManager.getZoneObjectTypeFromInt(cursor.getInt(13)));
				sys.setLastStateObjectPageNum(cursor.getInt(14));
				sys.setCloudCustomerId(cursor.getInt(15));
				sys.setCloudDeviceId(cursor.getInt(16));
				sys.setCommMode(cursor.getInt(17));
                sys.setSerialNumber(cursor.getString(18));
                sys.setGuid(cursor.getString(19));
				sys.setDemoID(cursor.getInt(20));
				mSystems.add(sys);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DebugLog.getInstance().debugLog("SystemManager loadSaveSystems finish");
	}

	/**
	 * Inserts without an ID so that SQLite assigns one. On success the new row ID replaces the
	 * object's ID; on failure (-1) the old ID stays. The cast narrows the long row ID to int.
	 */
	private void saveNewSystem(ProcessorSystem newSystem)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int id = (int) db.insert("system", null, getValuesForSystem(newSystem));
		if (id != -1)
		{
			newSystem.setID(id);
		}
	}

	/**
	 * Builds the column map for both insert and update. sys_id and sys_demo_id are left out, so an
	 * update never changes a row's ID or its demo ID.
	 */
	private ContentValues getValuesForSystem( ProcessorSystem sys )
	{
		ContentValues values = new ContentValues();
		values.put(mHelper.sys_name, sys.getName());
		values.put(mHelper.sys_address, sys.getUrl());
		values.put(mHelper.sys_telnetport, sys.getTelnetPort());
		values.put(mHelper.sys_downloadport, sys.getXMLDownloadPort());
		values.put(mHelper.sys_username, sys.getTelnetUsername());
		values.put(mHelper.sys_password, sys.getTelnetPassword());
		values.put(mHelper.sys_timestamp,sys.getExportDateAndTime());
		// The system type is optional: when it is null, an update leaves the column as it was and
		// an insert leaves it unset.
		if (sys.getSystemType() != null) {
			values.put(mHelper.sys_type, sys.getSystemType().getIntValue());
		}
		values.put(mHelper.sys_favobjpath, sys.getFavoriteObjectPath());
		// getValue is called directly on the favorite and last-state types, so both must be
		// non-null here. New systems from addOrEditSystemAndSetAsDefault get Unknown for both.
		values.put(mHelper.sys_favobjtype, sys.getFavoriteObjectType().getValue());
		values.put(mHelper.sys_favobjpgnum, sys.getFavoriteObjectPageNum());
		values.put(mHelper.sys_laststatepath, sys.getLastStatePath());
		values.put(mHelper.sys_laststatetype, sys.getLastStateObjectType().getValue());
		values.put(mHelper.sys_laststatepgnum, sys.getLastStateObjectPageNum());
		values.put(mHelper.sys_adotc_device_id, sys.getCloudDeviceId());
		values.put(mHelper.sys_adotc_customer_id, sys.getCloudCustomerId());
		values.put(mHelper.sys_comm_mode, sys.getCommMode());
        values.put(mHelper.sys_serial_number, sys.getSerialNumber());
        values.put(mHelper.sys_guid, sys.getGuid());
		return values;
	}

	private void loadDefaultSystem()
	{
		// Reads the ID that setAsDefault saved, with -1 as the fallback. When no system in
		// mSystems has that ID, mDefaultSystem stays null and only a debug line is logged.
		int defaultSystemID =
				GeneralHelper.getDradalorSharedPrefrences().getInt("com.dradalor.lutronhome.systemmanager.defaultsystem",-1);
		mDefaultSystem = getSystemById(defaultSystemID);
		
		if (mDefaultSystem == null)
		{
			DebugLog.getInstance().debugLog("SystemManager failed to load systemID " + defaultSystemID);
		}
		else
		{
			DebugLog.getInstance().debugLog("SystemManager default system loaded");
		}
	}

	/**
	 * Joins each system's raw data, each piece preceded by CRLF; two systems A and B give
	 * "\r\nA\r\nB". Returns an empty string before initializeSystems.
	 */
	public String getRawSavedSystemData()
	{
		String out = "";
		
		if ( mSystems != null )
		{
			for ( ProcessorSystem sys : mSystems)
			{
				out += "\r\n" + sys.getRawData();
			}
		}
		
		return out;
	}
	
	/**
	 * Moves legacy systems from the preference string into the database, then removes that string
	 * so later runs find nothing to migrate. Each system is inserted, which gives it a new ID, and
	 * then updated so its favorite zones are written.
	 */
	private void oneTimeDbUpdate()
	{
		ArrayList<ProcessorSystem> oldSavedSystems = loadLegacySavedSystems();
		// When no default is stored, the legacy system whose old ID is 1 becomes the default.
		int oldDefaultId = GeneralHelper.getDradalorSharedPrefrences().getInt("com.dradalor.lutronhome.systemmanager.defaultsystem",1);
		
		for (ProcessorSystem sys : oldSavedSystems)
		{
			// Must be computed before saveNewSystem, which overwrites the ID with the new row ID.
			boolean isOldDefault = sys.getID() == oldDefaultId;
			saveNewSystem(sys);
			updateSystem(sys);
			if (isOldDefault) setAsDefault(sys);
		}
		
		// apply writes to disk asynchronously, but the in-memory preferences already lack the key
		// for any later read.
		GeneralHelper.getDradalorSharedPrefrences().edit().remove("com.dradalor.lutronhome.systemmanager.systeminfo").apply();
	}
	
	/**
	 * Parses the legacy string: it is split into systems, and each system into fields whose
	 * meaning comes from their index. Named demo systems are skipped. Missing trailing fields keep
	 * their defaults, and an absent or unknown system type becomes HWQS. Favorite zones are
	 * rebuilt only when both the path list and the type list are present.
	 */
	private ArrayList<ProcessorSystem> loadLegacySavedSystems()
	{
		ArrayList<ProcessorSystem> out = new ArrayList<ProcessorSystem>();

        // An absent key yields an empty string, so nothing is parsed and an empty list is
        // returned.
        String savedSystemsData = GeneralHelper.getDradalorSharedPrefrences().getString("com.dradalor.lutronhome.systemmanager.systeminfo","");
		
		if (!savedSystemsData.equals(""))
		{
			// String.split treats the delimiter as a regex. These delimiters contain only letters
			// and angle brackets, which match literally.
			String systems[] = savedSystemsData.split(SYSTEM_DELIMITER);
			
			for (String systemRawData : systems)
			{
				String systemData[] = systemRawData.split(SYSTEM_PARAMETER_DELIMITER);

				if (systemData[0].equalsIgnoreCase("Demo System")
						|| systemData[0].equalsIgnoreCase("RadioRa 2 Demo")
						|| systemData[0].equalsIgnoreCase("HWQS Demo"))
				{
					// legacy demo systems are not migrated
					continue;
				}

				ProcessorSystem system = new ProcessorSystem();
				
				String favoriteZonePathsArray = null;
				String favoriteZoneTypeArray = null;
				
				// Loops only over the fields present. A record with 13 fields, for example, stops
				// at index 12 and never reaches the favorite-zone or system-type cases.
				for (int systemParameterIndex = 0; systemParameterIndex < systemData.length; systemParameterIndex ++)
				{
					switch (systemParameterIndex)
					{
						case SYSTEM_NAME_POSITION:
							system.setName(systemData[systemParameterIndex]);
							break;
						case SYSTEM_URL_POSITION:
							system.setUrl(systemData[systemParameterIndex]);
							break;
						case SYSTEM_TELNET_PORT_POSITION:
							// A non-numeric field makes parseInt throw NumberFormatException,
							// which nothing here catches, so it propagates out through
							// initializeSystems.
							system.setTelnetPort(Integer.parseInt(systemData[systemParameterIndex]));
							break;
						case SYSTEM_USERNAME_POSITION:
							system.setTelnetUsername(systemData[systemParameterIndex]);
							break;
						case SYSTEM_PASSWORD_POSITION:
							system.setTelnetPassword(systemData[systemParameterIndex]);
							break;
						case SYSTEM_ID_POSITION:
							system.setID(Integer.parseInt(systemData[systemParameterIndex]));
							break;
						case SYSTEM_FAVORITE_OBJECT_PATH:
							system.setFavoriteObjectPath(systemData[systemParameterIndex]);
							break;
						case SYSTEM_FAVORITE_OBJECT_TYPE:
							system.setFavoriteObjectType(getObjectTypeFromInt(Integer.parseInt(systemData[systemParameterIndex])));
							break;
						case SYSTEM_LAST_STATE_PATH:
							system.setLastStatePath(systemData[systemParameterIndex]);
							break;
						case SYSTEM_LAST_STATE_OBJECT_TYPE:
							system.setLastStateObjectType(getObjectTypeFromInt(Integer.parseInt(systemData[systemParameterIndex])));
							break;
						case SYSTEM_FAVORITE_OBJECT_PAGE_NUM:
							system.setFavoriteObjectPageNum(Integer.parseInt(systemData[systemParameterIndex]));
							break;
						case SYSTEM_LAST_STATE_OBJECT_PAGE_NUM:
							system.setLastStateObjectPageNum(Integer.parseInt(systemData[systemParameterIndex]));
							break;
						case SYSTEM_HTTP_PORT_POSITION:
							system.setXMLDownloadPort(Integer.parseInt(systemData[systemParameterIndex]));
							break;
						case SYSTEM_EXPORT_DATE_TIME:
							system.setExportDateAndTime(systemData[systemParameterIndex]);
							break;
						case SYSTEM_FAVORITE_ZONES_PATHS:
							favoriteZonePathsArray = systemData[systemParameterIndex];
							break;
						case SYSTEM_FAVORITE_ZONES_OBJECT_TYPES:
							favoriteZoneTypeArray = systemData[systemParameterIndex];
							break;
						case SYSTEM_TYPE_POSITION:
							try
							{
								// valueOf needs the exact enum constant name; any other text falls
								// back to HWQS.
								SystemType systemType = SystemType.valueOf(systemData[systemParameterIndex]);
								system.setSystemType(systemType);
							}
							catch (IllegalArgumentException e)
							{
								system.setSystemType(SystemType.HWQS);
							}
							break;
					}
				}

				boolean doFavoriteZonesExist = favoriteZonePathsArray != null && favoriteZoneTypeArray != null;
				if (doFavoriteZonesExist)
				{
					// Paths and types are paired by index, and the loop count comes from the paths
					// array.
					String zonePaths[] = favoriteZonePathsArray.split(ZONE_DELIMITER);
					String zoneTypes[] = favoriteZoneTypeArray.split(ZONE_DELIMITER);
					
					ArrayList<DradalorDomainObject> favoriteZones = new ArrayList<DradalorDomainObject>();
					for (int systemFavoriteZoneIndex = 0; systemFavoriteZoneIndex < zonePaths.length; systemFavoriteZoneIndex ++)
					{
						DradalorObjectType type = GUIManager.getZoneObjectTypeFromInt(Integer.parseInt(zoneTypes[systemFavoriteZoneIndex]));
						// A zone is kept only when GUIManager finds an object for that path and
						// type.
						DradalorDomainObject obj = GUIManager.getObjectByPathAndObjectType(zonePaths[systemFavoriteZoneIndex], type);
						if (obj != null)
						{
							favoriteZones.add(obj);
						}
					}

					system.setFavoriteZones(favoriteZones);
				}

				// Covers records too short to reach SYSTEM_TYPE_POSITION.
				if ( system.getSystemType() == null )
				{
					system.setSystemType(SystemType.HWQS);
				}
				out.add(system);
				
			}
		}
		
		return out;
	}	
	
	/**
	 * Stores the system's current ID with commit, which writes synchronously; loadDefaultSystem
	 * reads this on the next start. A new system therefore needs saveNewSystem first, which is the
	 * order the callers here use.
	 */
	public void setAsDefault(ProcessorSystem systemToSetDefault)
	{
		DebugLog.getInstance().debugLog("SystemManager default system set as " + systemToSetDefault);
		mDefaultSystem = systemToSetDefault;
		GeneralHelper.getDradalorSharedPrefrences().edit().putInt("com.dradalor.lutronhome.systemmanager.defaultsystem",mDefaultSystem.getID()).commit();
	}

	/**
	 * Compares GUIDs ignoring case and stops at the first match. Cloud GUIDs are stored
	 * upper-cased by fillProcSystemFromLutSystemItem.
	 */
	public boolean setDefaultSystemByGuid(String sysGuid)
	{
		for (ProcessorSystem sys : mSystems)
		{
			if (sysGuid.equalsIgnoreCase(sys.getGuid()))
			{
				setAsDefault(sys);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * For an existing ID, only the name, address, ports and credentials are copied onto the stored
	 * object; favorites, cloud IDs and type stay as they were. For an unknown ID, the given object
	 * is added, inserted to get a database ID, and only then made default, so the saved default ID
	 * is the new row ID.
	 */
	public void addOrEditSystemAndSetAsDefault(ProcessorSystem system)
	{
		ProcessorSystem systemToEdit = getSystemById(system.getID());
		if (systemToEdit != null)
		{
			systemToEdit.setName(system.getName());
			systemToEdit.setUrl(system.getUrl());
			systemToEdit.setTelnetPort(system.getTelnetPort());
			systemToEdit.setXMLDownloadPort(system.getXMLDownloadPort());
			systemToEdit.setTelnetUsername(system.getTelnetUsername());
			systemToEdit.setTelnetPassword(system.getTelnetPassword());
			updateSystem(systemToEdit);
			setAsDefault(systemToEdit);
		} 
		else
		{
		    system.setFavoriteObjectPath("");
		    system.setFavoriteObjectType(DradalorObjectType.Unknown);
		    system.setLastStatePath("");
		    system.setLastStateObjectType(DradalorObjectType.Unknown);
			mSystems.add(system);
			saveNewSystem(system);
			setAsDefault(system);
		}
	}

	/**
	 * Rewrites the row for the system's ID. Favorite zones are replaced only when the list is
	 * non-null: all rows for this system are deleted and each zone is reinserted. A null list
	 * leaves stored favorites untouched, while an empty list clears them.
	 */
	public void updateSystem(ProcessorSystem systemToEdit)
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = getValuesForSystem( systemToEdit );
		db.update("system", values, "sys_id=" + systemToEdit.getID(), null);
		
		if (systemToEdit.getFavoriteZones() != null)
		{
            db.delete("favzone", "favzone_system="+systemToEdit.getID(), null);
    		for (DradalorDomainObject obj : systemToEdit.getFavoriteZones())
    		{
    			values = new ContentValues();
    			values.put(mHelper.favzone_path, obj.getFullPath());
    			values.put(mHelper.favzone_type, obj.getObjectType().getValue());
    			values.put(mHelper.favzone_system, systemToEdit.getID());
    			db.insert("favzone", null, values);
    		}
		}
	}
	
	/**
	 * Does nothing and returns false when fewer than two systems exist, so the last system can't
	 * be removed. Otherwise it returns true, even when no system has the ID. A demo system stays
	 * in the list and the database and is only dropped from the enabled-demo set. Any other system
	 * loses its file, its list entry, its row and its favorite zones.
	 */
	public boolean deleteSystem ( int id, Context context)
	{
		boolean result = false;
		
		if (mSystems != null && mSystems.size()>1)
		{
			ProcessorSystem sys = getSystemById(id);
			if (sys != null)
			{
			   if (isDemoSystem(sys))
			   {
			   	   // Only this demo branch uses the context argument.
			   	   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				   String demoSystemPKey = null;

			   	   if(isRadioRa2Demo(sys))
				   {
				   	  demoSystemPKey = "com.dradalor.lutronhome.show_RA2_demo";
				   }
				   else if (isHomeWorksDemo(sys))
				   {
					   demoSystemPKey = "com.dradalor.lutronhome.show_HWQS_demo";
				   }
				   else if (isHWIDemo(sys))
				   {
					   demoSystemPKey = "com.dradalor.lutronhome.show_HWI_demo";
				   }

			   	   // Null when the set was never saved, in which case nothing is written.
			   	   Set<String> enabledDemos =
			   	   		preferences.getStringSet(
			   	   		  "com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY", null);

					if(enabledDemos != null && demoSystemPKey != null) {

						// A copy, since a change to the set getStringSet returns is not saved.
						enabledDemos = new HashSet<String>(enabledDemos);
						enabledDemos.remove(demoSystemPKey);
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
						editor.putStringSet("com.dradalor.lutronhome.SETTING_DEMO_SYSTEMS_KEY", enabledDemos);
						editor.apply();
					}
			   }
			   else
			   {
				   GUIGlobalSettings.getContext().deleteFile(sys.getFileName());
			   		mSystems.remove(sys);
				   SQLiteDatabase db = mHelper.getWritableDatabase();
				   db.delete("system", "sys_id=" + id, null);
				   db.delete("favzone", "favzone_system=" + id, null);
			   }
				
				// Clears the project state when the removed system was the loaded one.
				if (mCurrentLoadedSystemID == id)
				{
					mCurrentLoadedSystemID = -1;
					Project.getInstance().resetProject();
				}
				
				// Falls back to the last list entry in memory only; the preference still holds the
				// old default ID.
				if(mDefaultSystem == null || mDefaultSystem.getID() == id)
				{
					mDefaultSystem = mSystems.get(mSystems.size()-1);
				}
			}

			result = true;
		}
		
		return result;
	}


	/**
	 * Returns the live list, not a copy, so any change a caller makes affects this manager.
	 */
	public ArrayList<ProcessorSystem> getSystems()
	{
		return mSystems;
	}

	/**
	 * Throws until initializeSystems has found a default or one has been set.
	 */
	public ProcessorSystem getDefaultSystem() throws SystemNotLoadedException
	{
		if (mDefaultSystem == null)
			throw new SystemNotLoadedException();

		return mDefaultSystem;
	}
	
	/**
	 * Falls back to RADIORA2 when no default system is set.
	 */
	public SystemType safeGetCurrentSystemType()
	{
		return mDefaultSystem != null ? mDefaultSystem.getSystemType() : SystemType.RADIORA2;
	}

	public boolean isKeypadTweakableEnabled()
	{
		return isTweakableEnabled(EditObjectType.Keypad);
	}
	
	public boolean isTimeClockTweakableEnabled()
	{
		return isTweakableEnabled(EditObjectType.Timeclock);
	}
	
	public boolean isHVACTweakableEnabled()
	{
		return isTweakableEnabled(EditObjectType.HVAC);
	}

	public boolean isKeypadBuildingEnabled()
	{
		return isBuildingEnabled(EditObjectType.Keypad);
	}
	
	public boolean isTimeClockBuildingEnabled()
	{
		return isBuildingEnabled(EditObjectType.Timeclock);
	}
	
	/**
	 * Build implies tweak: Build gives true here and in isBuildingEnabled, while Tweak gives true
	 * only here.
	 */
	public boolean isTweakableEnabled(EditObjectType editObjectType)
	{
		EditPermissionType editPermission = getEditPermissionOf(editObjectType);
		return editPermission == EditPermissionType.Tweak || editPermission == EditPermissionType.Build;
	}
	
	public boolean isBuildingEnabled(EditObjectType editObjectType)
	{
		return getEditPermissionOf(editObjectType) == EditPermissionType.Build;
	}

	/**
	 * Expects at least three entries, in the order keypad, timeclock, HVAC. A shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setEditPermissions(EditPermissionType[] editPermissions)
	{
		mKeypadEditPermission = editPermissions[0];
		mTimeclockEditPermission = editPermissions[1];
		mHVACEditPermission = editPermissions[2];
	}
	
	/**
	 * Sets all three permissions to Build, or all three to None.
	 */
	public void setEditPermissionsEnabled(boolean enabled)
	{
		EditPermissionType[] editPermissionTypes = new EditPermissionType[3];
		
		if (enabled)
		{
			editPermissionTypes[0] = EditPermissionType.Build;
			editPermissionTypes[1] = EditPermissionType.Build;
			editPermissionTypes[2] = EditPermissionType.Build;
		}
		else
		{
			editPermissionTypes[0] = EditPermissionType.None;
			editPermissionTypes[1] = EditPermissionType.None;
			editPermissionTypes[2] = EditPermissionType.None;
		}
		
		setEditPermissions(editPermissionTypes);
	}
	
	/**
	 * Nothing is editable unless the homeowner-editing preference is on. With it on, a demo
	 * default system grants Build for every type; otherwise the stored per-type permission is
	 * used.
	 */
	private EditPermissionType getEditPermissionOf(EditObjectType editObjectType)
	{
		EditPermissionType editPermissionType = EditPermissionType.None;
		
		if (GeneralHelper.getDradalorDefaultSharedPreferences().getBoolean("com.dradalor.lutronhome.enable_homeowner_editing", false))
		{
			if (mDefaultSystem != null && isDemoSystem(mDefaultSystem))
			{
				editPermissionType = EditPermissionType.Build;
			}
			else
			{
				// Returns null if setEditPermissions was never called; the checks above then treat
				// null as neither tweak nor build.
				editPermissionType = getEditPermission(editObjectType);
			}
		}
		
		return editPermissionType;
	}
	
	private EditPermissionType getEditPermission(EditObjectType editObjectType)
	{
		EditPermissionType editPermissionType;
		
		switch (editObjectType)
		{
			case Keypad:
				editPermissionType = mKeypadEditPermission;
				break;
			case Timeclock:
				editPermissionType = mTimeclockEditPermission;
				break;
			case HVAC:
				editPermissionType = mHVACEditPermission;
				break;
			default:
				editPermissionType = EditPermissionType.None;
				break;
		}
		
		return editPermissionType;
	}
	
	/**
	 * Compares by ID, so a different object with the same ID also counts.
	 */
	public boolean isDefaultSystem(ProcessorSystem sys)
	{
		return mDefaultSystem != null && mDefaultSystem.getID() == sys.getID();
	}
	
	/**
	 * Linear search that returns the first system with the ID, or null.
	 */
	public ProcessorSystem getSystemById(int systemID)
	{
		ProcessorSystem result = null;
		
		for (ProcessorSystem system : mSystems)
		{
			if (system.getID() == systemID)
			{
				result = system;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Linear scan of the enum that maps unknown numbers to Unknown. Only legacy parsing uses it;
	 * the database path uses GUIManager.getZoneObjectTypeFromInt.
	 */
	private DradalorObjectType getObjectTypeFromInt(int type)
	{
		for (DradalorObjectType objType : DradalorObjectType.values())
		{
			if (objType.getValue() == type)
			{
				return objType;
			}
		}
		
		return DradalorObjectType.Unknown;
	}

	public boolean isLoaded()
	{
		return mDefaultSystem != null;
	}

	/**
	 * Builds a system from discovery data without storing it and without setting an ID. The
	 * download port is fixed at 80, and the type comes from the product family name. Storing it
	 * takes a call such as addOrEditSystemAndSetAsDefault.
	 */
	public static ProcessorSystem convertDiscoveryDataIntoSystem( ProcessorDiscoveryData discoveryDatum )
	{
		ProcessorSystem sys = new ProcessorSystem();
		sys.setName(discoveryDatum.getName());
		sys.setSerialNumber(discoveryDatum.getSerialNumber());
		sys.setGuid(discoveryDatum.getGuid());
		sys.setUrl(discoveryDatum.getIpAddress());
		sys.setTelnetPort(discoveryDatum.getTelnetPort());
		sys.setXMLDownloadPort(80);
		sys.setSystemType(SystemType.getTypeForFamilyName(discoveryDatum.getProductFamily()));
		return sys;
	}

	/**
	 * Reads the favzone rows for the given system's ID and resolves each one through GUIManager,
	 * skipping rows whose object is not found. Per the favzone column order, column 1 is the path
	 * and column 2 the type.
	 */
	public ArrayList<DradalorDomainObject> getFavoriteZones( ProcessorSystem defaultSystem )
	{
		ArrayList<DradalorDomainObject> out = new ArrayList<DradalorDomainObject>();
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String command = "select * from favzone where favzone_system=" + defaultSystem.getID();

		Cursor cursor = db.rawQuery(command, null);
		
		if (cursor.moveToFirst())
		{
			do
			{
				String path = cursor.getString(1);
				int type = cursor.getInt(2);
				
				DradalorDomainObject obj = GUIManager.getObjectByPathAndObjectType(path, GUIManager.getZoneObjectTypeFromInt(type));
				if (obj != null)
				{
					out.add(obj);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return out;
	}

	/**
	 * The demo checks use the demo ID column, not the row ID or the name.
	 */
	public boolean isHomeWorksDemo( ProcessorSystem s )
	{
		return s.getDemoID() == HWQS_SYSTEM_ID;
	}
	
	public boolean isRadioRa2Demo( ProcessorSystem s )
	{
		return s.getDemoID() == RA2_SYSTEM_ID;
	}

	public boolean isHWIDemo( ProcessorSystem s )
	{
		return s.getDemoID() == HWI_SYSTEM_ID;
	}

	public boolean isDemoSystem( ProcessorSystem s )
	{
		return isHomeWorksDemo(s) || isRadioRa2Demo(s) || isHWIDemo(s);
	}

    /**
     * Synchronized on this manager. Each cloud entry with a GUID is matched to a local row by its
     * cloud device and customer IDs: no match inserts a new system, and a match updates the
     * existing one. A local system with a positive cloud customer ID that is missing from the
     * response is then deleted. A null response or a null list changes nothing.
     */
    public synchronized void syncWithCloud( GetDradalorInfoResponse response )
    {
        if (response != null && response.DradalorSystems != null)
        {    
            SQLiteDatabase db = mHelper.getWritableDatabase();
            for (DradalorSystemItem sys : response.DradalorSystems)
            {
                if (sys.Guid != null)
                {
                    // Matching uses the pair of device ID and customer ID; the GUID is only
                    // checked for presence.
                    Cursor cursor = db.query("system", new String[]{SystemDbHelper.sys_id}, SystemDbHelper.sys_adotc_device_id+"="+sys.DeviceId+" AND "+SystemDbHelper.sys_adotc_customer_id+"="+sys.CustomerId, null, null, null, null);
                    if (cursor.getCount() == 0)
                    {
                        ProcessorSystem cloud = new ProcessorSystem();
                        fillProcSystemFromLutSystemItem(cloud, sys);

                        saveNewSystem(cloud);
                        mSystems.add(cloud);
                    }
                    else
                    {
                        cursor.moveToFirst();
                        // Looks up the in-memory system by the row ID. If the list has no such
                        // entry, the cloud data for it is ignored.
                        ProcessorSystem cloud = getSystemById(cursor.getInt(0));

                        if (cloud != null)
                        {
                            fillProcSystemFromLutSystemItem(cloud, sys);

                            updateSystem(cloud);
                        }
                    }
                    cursor.close();
                }
            }

            // Deletions are collected first because deleteSystem removes entries from mSystems,
            // which would break this iteration with a ConcurrentModificationException. Local
            // systems whose customer ID is 0 or less are never removed.
            ArrayList<ProcessorSystem> delete = new ArrayList<ProcessorSystem>();
            for (ProcessorSystem prev : mSystems)
            {
                boolean found = false;
                for (DradalorSystemItem item : response.DradalorSystems)
                {
                    if (item.CustomerId == prev.getCloudCustomerId() && item.DeviceId == prev.getCloudDeviceId())
                    {
                        found = true;
                        break;
                    }
                }

                if (!found && prev.getCloudCustomerId() > 0)
                {
                    delete.add(prev);
                }
            }

            for (ProcessorSystem sys : delete)
            {
                // deleteSystem still refuses when only one system remains, so that system stays
                // even if the cloud no longer lists it.
                deleteSystem(sys.getID(), null);
            }
        
        }
    }

    /**
     * Copies only the cloud fields that are set, meaning non-null or positive, and keeps local
     * values otherwise. The password is the exception: it is cleared when the cloud sends none.
     */
    private void fillProcSystemFromLutSystemItem( ProcessorSystem cloud, DradalorSystemItem sys )
    {
        if (sys.CustomerId > 0) cloud.setCloudCustomerId(sys.CustomerId);
        if (sys.DeviceId > 0) cloud.setCloudDeviceId(sys.DeviceId);
        if (sys.ProjectName != null) cloud.setName(sys.ProjectName);
        // Upper-cased with Locale.US so that the result does not depend on the device locale.
        if (sys.Guid != null) cloud.setGuid(sys.Guid.toUpperCase(Locale.US));
        if (sys.TelnetUser != null) cloud.setTelnetUsername(sys.TelnetUser);
        if (sys.TelnetPass != null) cloud.setTelnetPassword(sys.TelnetPass);
        else cloud.setTelnetPassword("");
        if (sys.LocalAddress != null) cloud.setUrl(sys.LocalAddress);
        if (sys.LocalPort > 0) cloud.setTelnetPort(sys.LocalPort);
        // Cloud type IDs are one higher than SystemType int values; for example, SystemTypeId 1
        // maps to fromIntValue(0).
        if (sys.SystemTypeId > 0) cloud.setSystemType(SystemType.fromIntValue(sys.SystemTypeId - 1));
        // Resets the download port to 80 on every sync.
        cloud.setXMLDownloadPort(80);
        // Also forwards the remote-access expiration date to RemoteAccessManager when one is
        // present.
        if (sys.DradalorRemoteAccessExpirationDate != null) RemoteAccessManager.getInstance().setExpirationDate(sys.DradalorRemoteAccessExpirationDate);
    }
}
