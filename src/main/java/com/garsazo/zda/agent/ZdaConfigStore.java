/*
 * Persists agent configuration in a SQLite database where every row carries an integer source in
 * its configType column, so several configuration sources coexist in the same tables. clearAll
 * must open the database before other calls, since every method using the database field except
 * getString dereferences it without a null check; load closes it and clears the field. Single
 * typed values live in tables keyed by source and id and are written with INSERT OR REPLACE, while
 * list data (auto-reg numbers, schedule periods, trigger groups, back-off intervals) is replaced
 * by deleting the source's rows and reinserting. Setters rethrow any failure unchecked through
 * sneakyThrow, single-value getters throw StorageException when no row exists, and save and close
 * make the begin and end transaction calls.
 */
package com.garsazo.zda.agent;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.agent.events.EventSchedule;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ZdaConfigStore implements SchemaListener, AgentStorage {
	
	/**
	 * Each table that stores per-source rows, iterated by remove to delete a source and by keySet
	 * to enumerate sources across the whole store.
	 */
	private static final String[] TABLE_NAMES = {
		"BOOLTABLE",
		"INTTABLE",
		"LONGINTTABLE",
		"STRINGTABLE",
		"AUXPARAMTABLE",
		"AUTOREGNUMTABLE",
		"SCHEDULETABLE",
		"TRIGGERGROUPTABLE",
		"HTTPBACKOFFTABLE",
		"AUXPARAMTABLE"
	};
	
	/**
	 * Null until clearAll creates and opens it, and null again after load closes it; getString
	 * reports both the null and the not-open state instead of querying.
	 */
	private SqlDatabase database = null;

	/**
	 * Get the configuration as a string.
	 */
	@Override
	public String getString(int source) {
		String retstr;
		
		if (database == null) {
			retstr = "Config database not initialized";
		}
		else {
			if (!database.isOpen()) {
				retstr = "Config database not open";
			}
			else {
				// Builds a readable dump section by section, each query filtered to the given
				// source; every section header is emitted even when its table has no rows for that
				// source.
				retstr = "";
				
				// boolean settings
				retstr += "\nBoolean settings:\n";
				QueryResult result = database.rawQuery("SELECT id,value FROM BOOLTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				// Rows are walked by testing hasMore before reading and calling next after, and
				// each result is closed before the variable is reused for the next query.
				while (result.hasMore()) {
					// Setting ids are shown through ConfigurationManager.settingName, and the
					// prefix goes through StringUtils.pad with width 35 and a space fill before
					// the value; a stored 0 prints false and any other number prints true.
					retstr += StringUtils.pad("  id=" + ConfigurationManager.settingName(result.getInt(0)) + ", ", 35, ' ', false);
					retstr += "value=" + (result.getInt(1)==0 ? "false" : "true") + "\n";
					result.next();
				}
				result.close();
				
				// Integer settings
				retstr += "Integer settings:\n";
				result = database.rawQuery("SELECT id,value FROM INTTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += StringUtils.pad("  id=" + ConfigurationManager.settingName(result.getInt(0)) + ", ", 35, ' ', false);
					retstr += "value=" + result.getInt(1) + "\n";
					result.next();
				}
				result.close();
				
				// Long settings
				retstr += "Long settings:\n";
				result = database.rawQuery("SELECT id,value FROM LONGINTTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += StringUtils.pad("  id=" + ConfigurationManager.settingName(result.getInt(0)) + ", ", 35, ' ', false);
					retstr += "value=" + result.getLong(1) + "\n";
					result.next();
				}
				result.close();
				
				// String settings
				retstr += "String settings:\n";
				result = database.rawQuery("SELECT id,value FROM STRINGTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += StringUtils.pad("  id=" + ConfigurationManager.settingName(result.getInt(0)) + ", ", 35, ' ', false);
					retstr += "value=" + result.getString(1) + "\n";
					result.next();
				}
				result.close();
				
				// auto reg numbers
				retstr += "Auto-reg:\n";
				result = database.rawQuery("SELECT country,number FROM AUTOREGNUMTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += "  country=" + result.getString(0) + ", number=" + result.getString(1) + "\n";
					result.next();
				}
				result.close();
				
				// event schedule
				retstr += "Location update schedule:\n";
				result = database.rawQuery("SELECT day,onTime,offTime FROM SCHEDULETABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += "  day=" + result.getInt(0) + ", onTime=" + result.getInt(1) + ", offTime=" + result.getInt(2) + "\n";
					result.next();
				}
				result.close();
				
				// trigger groups
				retstr += "Trigger groups: ";
				result = database.rawQuery("SELECT id FROM TRIGGERGROUPTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += result.getInt(0);
					result.next();
					// The comma is added only after advancing and finding another row, so ids 3
					// and 7 print as "3,7" with no trailing separator, and an empty table prints
					// nothing before the newline.
					if (result.hasMore()) {
						retstr += ',';
					}
				}
				result.close();
				retstr += "\n";
				
				// http backoff home
				retstr += "HTTP backoff home: ";
				// Home and roaming intervals share one table and are split by the roaming column,
				// 0 for home and 1 for roaming.
				result = database.rawQuery("SELECT interval FROM HTTPBACKOFFTABLE WHERE configType=? AND roaming=0", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += result.getInt(0);
					result.next();
					if (result.hasMore()) {
						retstr += ',';
					}
				}
				result.close();
				retstr += "\n";
				
				// http backoff roaming
				retstr += "HTTP backoff roam: ";
				result = database.rawQuery("SELECT interval FROM HTTPBACKOFFTABLE WHERE configType=? AND roaming=1", new String[] { Integer.toString(source) } );
				while (result.hasMore()) {
					retstr += result.getInt(0);
					result.next();
					if (result.hasMore()) {
						retstr += ',';
					}
				}
				result.close();
				retstr += "\n";
			}
		}
		
		
		return retstr;
	}

	/**
	 * Get the HTTP back-off intervals for home or roaming.
	 */
	@Override
	public Vector getList(int source, boolean param) {
		Vector ret = new Vector();
		// The boolean picks the roaming flag as the string "1" or "0"; intervals come back boxed
		// as Integer in query order, and an empty Vector means none are stored for that source and
		// flag.
		QueryResult result = database.rawQuery("SELECT interval FROM HTTPBACKOFFTABLE WHERE configType=? AND roaming=?", new String[] { Integer.toString(source), (param ? "1" : "0") } );
		while (result.hasMore()) {
			ret.add(Integer.valueOf(result.getInt(0)));
			result.next();
		}
		result.close();
		return ret;
	}

	/**
	 * Open the config database if not already open.
	 */
	@Override
	public synchronized void clearAll() {
		// Only a call made while no database is held creates one, named ZdaConfiguration with
		// version 6 and this object as schema listener; later calls leave the open database alone.
		// Synchronization with load keeps the field from being swapped concurrently.
		if (database == null) {
			database = PlatformHolder.getInstance().createSqlDatabase("ZdaConfiguration", 6, this);
			database.open(false);
		}
	}

	/**
	 * Set an int setting.
	 */
	@Override
	public void setInt(int source, int id, int value) {
		try {
			// INSERT OR REPLACE against the (configType, id) primary key overwrites an existing
			// value for the same source and id; a non-positive row id from executeInsert becomes
			// an exception, and the catch rethrows it unchanged through sneakyThrow so callers get
			// it without a throws clause.
			Statement statement = database.compileStatement("INSERT OR REPLACE INTO INTTABLE (configType, id, value) VALUES (?, ?, ?)");
			statement.bindLong(1, source);
			statement.bindLong(2, id);
			statement.bindLong(3, value);
			long rowId = statement.executeInsert();
			statement.close();
			if (rowId <= 0) {
				throw new Exception("Failed to insert integer value for id " + id);
			}
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set a long setting.
	 */
	@Override
	public void setLong(int source, int id, long value) {
		try {
			// Same write pattern as setInt, with the value bound as a full long.
			Statement statement = database.compileStatement("INSERT OR REPLACE INTO LONGINTTABLE (configType, id, value) VALUES (?, ?, ?)");
			statement.bindLong(1, source);
			statement.bindLong(2, id);
			statement.bindLong(3, value);
			long rowId = statement.executeInsert();
			statement.close();
			if (rowId <= 0) {
				throw new Exception("Failed to insert long value for id " + id);
			}
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set a string setting.
	 */
	@Override
	public void setString(int source, int id, String value) {
		try {
			// Same write pattern as setInt, with the value bound as text.
			Statement statement = database.compileStatement("INSERT OR REPLACE INTO STRINGTABLE (configType, id, value) VALUES (?, ?, ?)");
			statement.bindLong(1, source);
			statement.bindLong(2, id);
			statement.bindString(3, value);
			long rowId = statement.executeInsert();
			statement.close();
			if (rowId <= 0) {
				throw new Exception("Failed to insert string value for id " + id);
			}
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set a boolean setting.
	 */
	@Override
	public void setBoolean(int source, int id, boolean value) {
		try {
			Statement statement = database.compileStatement("INSERT OR REPLACE INTO BOOLTABLE (configType, id, value) VALUES (?, ?, ?)");
			statement.bindLong(1, source);
			statement.bindLong(2, id);
			// Booleans are stored as 1 or 0, matching the != 0 test in isSet and the == 0 test in
			// getString.
			statement.bindLong(3, (value ? 1 : 0));
			long rowId = statement.executeInsert();
			statement.close();
			if (rowId <= 0) {
				throw new Exception("Failed to insert boolean value for id " + id);
			}
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set the auto-reg numbers.
	 */
	@Override
	public void setEvent(int source, AutoRegMap map) {
		try {
			// The source's rows are deleted first because AUTOREGNUMTABLE has no primary key, so
			// INSERT OR REPLACE never replaces there and stale numbers would remain; this delete
			// has already run if a later insert fails.
			Statement statement = database.compileStatement("DELETE FROM AUTOREGNUMTABLE WHERE configType=?");
			statement.bindLong(1, source);
			statement.execute();
			statement.close();
	
			// One compiled statement is reused for every row, with clearBindings before each
			// rebinding.
			statement = database.compileStatement("INSERT OR REPLACE INTO AUTOREGNUMTABLE (configType, country, number) VALUES (?, ?, ?)");
			for (Enumeration e = map.getEntries().elements(); e.hasMoreElements(); ) {
				AutoRegMap.AutoRegEntry entry = (AutoRegMap.AutoRegEntry)e.nextElement();
				// Each entry's numbers are copied into a fresh Vector and become one row apiece,
				// so a country with three numbers yields three rows sharing that country.
				Vector numbers = new Vector();
				entry.copyNumbersTo(numbers);
				for (Enumeration e2 = numbers.elements(); e2.hasMoreElements(); ) {
					String number = (String)e2.nextElement();
					statement.clearBindings();
					statement.bindLong(1, source);
					// The country string is parsed as an integer before binding, so a non-numeric
					// country raises NumberFormatException, which the catch rethrows.
					statement.bindLong(2, Integer.parseInt(entry.getCountry()));
					statement.bindString(3, number);
					long rowId = statement.executeInsert();
					if (rowId <= 0) {
						throw new Exception("Failed to insert auto-reg value");
					}
				}
			}
			statement.close();
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set the event schedule.
	 */
	@Override
	public void setEventHandler(int source, EventSchedule schedule) {
		try {
			// SCHEDULETABLE also has no key, so clearing the source first is what makes this a
			// replacement rather than an append.
			Statement statement = database.compileStatement("DELETE FROM SCHEDULETABLE WHERE configType=?");
			statement.bindLong(1, source);
			statement.execute();
			statement.close();
	
			statement = database.compileStatement("INSERT OR REPLACE INTO SCHEDULETABLE (configType, day, onTime, offTime) VALUES (?, ?, ?, ?)");
			for (Enumeration e=schedule.getPeriods().elements(); e.hasMoreElements(); ) {
				EventSchedule.ScheduledPeriod scheduledPeriod = (EventSchedule.ScheduledPeriod)e.nextElement();
				statement.clearBindings();
				statement.bindLong(1, source);
				// Each period is stored as day of week plus start and end in seconds, the columns
				// getEventHandler reads back in the same order into addPeriod.
				statement.bindLong(2, scheduledPeriod.getDayOfWeek());
				statement.bindLong(3, scheduledPeriod.getStartSeconds());
				statement.bindLong(4, scheduledPeriod.getEndSeconds());
				long rowId = statement.executeInsert();
				if (rowId <= 0) {
					throw new Exception("Failed to insert schedule value");
				}
			}
			statement.close();
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set the active trigger groups.
	 */
	@Override
	public void setList(int source, Vector groups) {
		try {
			// TRIGGERGROUPTABLE is keyed by (configType, id), so duplicate ids in the Vector
			// collapse into one row; each element must be an Integer or the cast fails and is
			// rethrown.
			Statement statement = database.compileStatement("DELETE FROM TRIGGERGROUPTABLE WHERE configType=?");
			statement.bindLong(1, source);
			statement.execute();
			statement.close();
	
			statement = database.compileStatement("INSERT OR REPLACE INTO TRIGGERGROUPTABLE (configType, id) VALUES (?, ?)");
			for (Enumeration e=groups.elements(); e.hasMoreElements(); ) {
				Integer groupId = (Integer)e.nextElement();
				statement.clearBindings();
				statement.bindLong(1, source);
				statement.bindLong(2, groupId.intValue());
				long rowId = statement.executeInsert();
				if (rowId <= 0) {
					throw new Exception("Failed to insert group ID value");
				}
			}
			statement.close();
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Set the HTTP back-off durations.
	 */
	@Override
	public void setListWithFlag(int source, boolean param, Vector intervals) {
		try {
			// Only rows matching both the source and the roaming flag are deleted, so replacing
			// home intervals leaves the same source's roaming intervals intact.
			Statement statement = database.compileStatement("DELETE FROM HTTPBACKOFFTABLE WHERE configType=? AND roaming=?");
			statement.bindLong(1, source);
			statement.bindLong(2, (param ? 1 : 0));
			statement.execute();
			statement.close();
			
			statement = database.compileStatement("INSERT OR REPLACE INTO HTTPBACKOFFTABLE (configType, roaming, interval) VALUES (?, ?, ?)");
			// Intervals are inserted in Vector order; since the table has no key, repeated values
			// produce repeated rows.
			for (Enumeration e=intervals.elements(); e.hasMoreElements(); ) {
				Integer intval = (Integer)e.nextElement();
				statement.clearBindings();
				statement.bindLong(1, source);
				statement.bindLong(2, (param ? 1 : 0));
				statement.bindLong(3, intval.intValue());
				long rowId = statement.executeInsert();
				if (rowId <= 0) {
					throw new Exception("Failed to insert http back-off interval");
				}
			}
			statement.close();
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Database schema create.
	 */
	@Override
	public void onCreate(SqlDatabase db) {
		// IF NOT EXISTS lets this run against a database that already holds some tables, adding
		// only the missing ones; only AUTOREGNUMTABLE, SCHEDULETABLE and HTTPBACKOFFTABLE lack a
		// primary key.
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS BOOLTABLE            (configType INTEGER, id INTEGER, value INTEGER, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS INTTABLE             (configType INTEGER, id INTEGER, value INTEGER, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS LONGINTTABLE         (configType INTEGER, id INTEGER, value INTEGER, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS STRINGTABLE          (configType INTEGER, id INTEGER, value TEXT, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS AUXPARAMTABLE        (configType INTEGER, id INTEGER, value INTEGER, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS AUTOREGNUMTABLE      (configType INTEGER, country TEXT not null, number TEXT not null)");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS SCHEDULETABLE        (configType INTEGER, day INTEGER, onTime INTEGER, offTime INTEGER)");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS TRIGGERGROUPTABLE    (configType INTEGER, id INTEGER, PRIMARY KEY(configType, id))");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS HTTPBACKOFFTABLE     (configType INTEGER, roaming INTEGER, interval INTEGER)");
		SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS AUXPARAMTABLE        (configType INTEGER, id INTEGER, value INTEGER, PRIMARY KEY(configType, id))");
	}

	/**
	 * Database schema upgrade.
	 */
	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped whatever oldVersion and newVersion are, so stored configuration
		// for all sources is lost; the property store's lastConfigPollTimestamp is then set to 0
		// and the empty schema rebuilt through onCreate.
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS BOOLTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS INTTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS LONGINTTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS STRINGTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS AUXPARAMTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS AUTOREGNUMTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS SCHEDULETABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TRIGGERGROUPTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS HTTPBACKOFFTABLE");
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS AUXPARAMTABLE");
		ZdaAgent.getInstance().getPropertyStore().setLong("lastConfigPollTimestamp", 0L);
		onCreate(db);
	}

	/**
	 * Get a boolean setting.
	 */
	@Override
	public boolean isSet(int source, int id) throws StorageException {
		boolean value = false;
		// LIMIT 1 fetches at most one row; a missing row raises StorageException after the result
		// is closed, so callers handle absence instead of getting a default. A stored 0 reads as
		// false, anything else as true.
		QueryResult result = database.rawQuery("SELECT value FROM BOOLTABLE WHERE configType=? AND id=? LIMIT 1", new String[] { Integer.toString(source), Integer.toString(id) } );
		if (result.hasMore()) {
			value = (result.getInt(0) != 0);
		}
		else {
			result.close();
			throw new StorageException("Boolean " + id + " not found");
		}
		result.close();
		
		return value;
	}

	/**
	 * Get an int setting.
	 */
	@Override
	public int getInt(int source, int id) throws StorageException {
		int value = 0;
		// Same lookup as isSet: the result is closed on both paths, and absence is signalled by
		// StorageException, not by the initial 0.
		QueryResult result = database.rawQuery("SELECT value FROM INTTABLE WHERE configType=? AND id=? LIMIT 1", new String[] { Integer.toString(source), Integer.toString(id) } );
		if (result.hasMore()) {
			value = result.getInt(0);
		}
		else {
			result.close();
			throw new StorageException("Integer " + id + " not found");
		}
		result.close();
		
		return value;
	}

	/**
	 * Flush changes to disk.
	 */
	@Override
	public void save() {
		// Only begins a transaction through SqliteUtils; close makes the matching endTransaction
		// call.
		SqliteUtils.beginTransaction(database);
	}

	/**
	 * Remove all settings for a configuration source.
	 */
	@Override
	public void remove(int source) {
		for (int i=0; i<TABLE_NAMES.length; i++) {
			// Deletes the source's rows from each listed table one statement at a time; other
			// sources are untouched, and a source with no rows leaves the store unchanged.
			Statement statement = database.compileStatement("DELETE FROM " + TABLE_NAMES[i] + " WHERE configType=?");
			statement.bindLong(1, source);
			statement.execute();
			statement.close();
		}		
	}

	/**
	 * Set an aux param value.
	 */
	@Override
	public void setStringFor(int source, int id, String value) {
		try {
			// Same write pattern as setInt against AUXPARAMTABLE, the table getStringAt reads and
			// discard clears.
			Statement statement = database.compileStatement("INSERT OR REPLACE INTO AUXPARAMTABLE (configType, id, value) VALUES (?, ?, ?)");
			statement.bindLong(1, source);
			statement.bindLong(2, id);
			statement.bindString(3, value);
			long rowId = statement.executeInsert();
			statement.close();
			if (rowId <= 0) {
				throw new Exception("Failed to insert aux param value for id " + id);
			}
		} 
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Get a long setting.
	 */
	@Override
	public long getLong(int source, int id) throws StorageException {
		long value = 0;
		// Reads through getLong, so values written by setLong keep their full 64-bit range.
		QueryResult result = database.rawQuery("SELECT value FROM LONGINTTABLE WHERE configType=? AND id=? LIMIT 1", new String[] { Integer.toString(source), Integer.toString(id) } );
		if (result.hasMore()) {
			value = result.getLong(0);
		}
		else {
			result.close();
			throw new StorageException("Long " + id + " not found");
		}
		result.close();
		
		return value;
	}

	/**
	 * Get the event schedule.
	 */
	@Override
	public EventSchedule getEventHandler(int source) {
		EventSchedule schedule = new EventSchedule();
		
		QueryResult result = database.rawQuery("SELECT day, onTime, offTime FROM SCHEDULETABLE WHERE configType=?", new String[] { Integer.toString(source) } );
		while (result.hasMore()) {
			schedule.addPeriod(result.getInt(0), result.getInt(1), result.getInt(2));
			result.next();
		}
		result.close();
		
		// An empty result becomes null rather than an empty schedule, so callers must treat null
		// as no schedule stored for that source.
		if (schedule.getPeriods().isEmpty()) {
			schedule = null;
		}
		
		return schedule;
	}

	/**
	 * Close the config store.
	 */
	@Override
	public void close() {
		SqliteUtils.endTransaction(database);
	}

	/**
	 * Get a string setting.
	 */
	@Override
	public String getStringFor(int source, int id) throws StorageException {
		String value = null;
		// Same lookup as getInt against STRINGTABLE; a missing row throws StorageException rather
		// than returning null.
		QueryResult result = database.rawQuery("SELECT value FROM STRINGTABLE WHERE configType=? AND id=? LIMIT 1", new String[] { Integer.toString(source), Integer.toString(id) } );
		if (result.hasMore()) {
			value = result.getString(0);
		}
		else {
			result.close();
			throw new StorageException("String " + id + " not found");
		}
		result.close();
		
		return value;
	}

	/**
	 * Get a vector of active trigger group IDs.
	 */
	@Override
	public Vector getList(int source) {
		Vector list = new Vector();
		QueryResult result = database.rawQuery("SELECT id FROM TRIGGERGROUPTABLE WHERE configType=?", new String[] { Integer.toString(source) } );
		while (result.hasMore()) {
			// The int is autoboxed to Integer, the element type setList casts to when writing
			// groups.
			list.add(result.getInt(0));
			result.next();
		}
		result.close();
		
		return list;
	}

	/**
	 * Discard the config store.
	 */
	@Override
	public synchronized void load() {
		// Closes and clears the database so a later clearAll reopens it; when nothing is open the
		// call does nothing.
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Get an aux param value.
	 */
	@Override
	public String getStringAt(int source, int id) throws StorageException {
		String result = null;
		
		// A missing aux param throws StorageException after the result is closed.
		QueryResult queryResult = database.rawQuery("SELECT value FROM AUXPARAMTABLE WHERE configType=? AND id=? LIMIT 1", new String[] { Integer.toString(source), Integer.toString(id) } );
		if (queryResult.hasMore()) {
			result = queryResult.getString(0);
		}
		else {
			queryResult.close();
			throw new StorageException("Aux param " + id + " not found");
		}
		queryResult.close();
		
		return result;
	}

	/**
	 * Get the config sources present.
	 */
	@Override
	public Set keySet() {
		Set ret = new HashSet();
		
		for (int i=0; i<TABLE_NAMES.length; i++) {
			// The HashSet merges sources found in several tables, so a source with rows in many
			// tables appears once, and one present only in, say, TRIGGERGROUPTABLE still appears.
			QueryResult result = database.rawQuery("SELECT DISTINCT configType FROM " + TABLE_NAMES[i], null);
			while (result.hasMore()) {
				ret.add(Integer.valueOf(result.getInt(0)));
				result.next();
			}
			result.close();
		}

		return ret;
	}

	/**
	 * Remove the aux params of a configuration source.
	 */
	@Override
	public void discard(int source) {
		// Only aux params are removed; unlike remove, the source's rows in every other table stay.
		Statement statement = database.compileStatement("DELETE FROM AUXPARAMTABLE WHERE configType=?");
		statement.bindLong(1, source);
		statement.execute();
		statement.close();
	}

	/**
	 * Rethrow any throwable without declaring checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased at runtime, so the original
		// throwable, checked or not, leaves unchanged; the RuntimeException return type lets
		// callers write throw sneakyThrow(t) so the compiler sees the catch block end.
		throw (T) thrown;
	}
	
}
