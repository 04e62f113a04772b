package com.garsazo.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Object store backed by one SQLite table, mainTable, whose rows hold an autoincrement _id and a
 * blob of streamed object fields. Every data method is a no-op or returns a failure value while
 * the database is not open.
 */
public class SqliteObjectStore implements ObjectStore
{
	private String databaseName = null;
	private TableHelper helper = null;
	private SQLiteDatabase database = null;

	public SqliteObjectStore(String name)
	{
		databaseName = name;
		helper = new TableHelper(AppPermissions.getContext(), name);
	}

	private static class TableHelper extends SQLiteOpenHelper
	{
		public TableHelper(Context context, String name)
	    {
			// Schema version 1; raising it runs onUpgrade, which discards all stored rows.
			super(context, name, null, 1);
	    }

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			//create the table
			db.execSQL("create table mainTable (_id integer primary key autoincrement, data blob not null);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Upgrade keeps no data: the table is dropped and recreated empty.
			db.execSQL("DROP TABLE IF EXISTS mainTable");
			onCreate(db);
		}
	}

	@Override
	public boolean open(boolean clear)
	{
		// A second open with clear set does not clear an already open database.
		if (isOpen()) return true;
		try
		{
			database = helper.getWritableDatabase();
			if (clear) clear();
		}
		catch (Exception ex)
		{
			DebugLog.logException("Exception opening database - " + ex.getMessage());
		}
		// Failure is reported only through the return value; the exception is logged and
		// swallowed.
		return database != null;
	}

	public boolean isOpen()
  	{
		return database != null && database.isOpen();
  	}

	@Override
	public boolean close()
	{
		// The database field keeps the closed object, so isOpen turns false but a later open
		// reopens through the helper.
		if (database != null) database.close();
		return true;
	}

	@Override
	public void clear()
	{
		if (isOpen()) database.delete("mainTable", null, null);
	}

	@Override
	public void destroy()
	{
		// The database is closed first so the file is not deleted while it is still in use.
		if (isOpen()) close();
		try
		{
    	    AppPermissions.getContext().deleteDatabase(databaseName);
		}
		catch (Exception ex) {}
	}

	/**
	 * True if the database is open or its file is present, even if the file was never opened in
	 * this session.
	 */
	@Override
	public boolean exists()
	{
		//check for open database
		if (isOpen()) return true;

		//check for database file
		return AppPermissions.getContext().getDatabasePath(databaseName).exists();
	}

	public int insertData(byte[] data)
	{
		if (isOpen())
		{
			// set up content values
			ContentValues values = new ContentValues();
			values.put("data", data);

			// do insert and get id
			long result = database.insert("mainTable", null, values);
			// insert returns -1 on failure, which the cast keeps as -1; row ids above the int
			// range would be truncated.
			return (int)result;
		}
		else
		{
			return -1;
		}
	}

	public boolean writeData(int id, byte[] data)
	{
		if (isOpen())
		{
			// set up content values
			ContentValues values = new ContentValues();
			values.put("data", data);

			// try to update first
			try
			{
				// The update comes first so an existing row keeps its id; only when no row matched
				// is a row inserted with this exact id.
				int numUpdated = database.update("mainTable", values, "_id=" + id, null);
				if (numUpdated > 0) return true;

				//insert with fixed id
				values.put("_id", id);
				long newId = database.insert("mainTable", null, values);
				// Success only when SQLite kept the requested id; a failed insert returns -1 and
				// gives false.
				if ((int)newId == id) return true;
			}
			catch (Exception ex)
			{
				DebugLog.logException("Exception updating database row - " + ex.getMessage());
			}
		}

		// not updated or inserted
		return false;
	}

	public byte[] readData(int id)
	{
		byte[] returnData = null;

		//check database
		if (isOpen())
		{
			//get database cursor
			Cursor cursor = null;
			try
			{
				// The id is an int built into the where clause, so no quoting is needed.
				cursor = database.query(true, "mainTable", new String[] { "_id", "data" }, "_id=" + id,
						                         null, null, null, null, null);
			    if ((cursor != null) && cursor.moveToFirst())
			    {
			    	int dataIndex = cursor.getColumnIndexOrThrow("data");

			    	//set data from query result
			    	returnData = cursor.getBlob(dataIndex);
			    }
			}
			catch (Exception ex)
			{
				DebugLog.logException("Exception getting database row - " + ex.getMessage());
			}
		    finally
			{
		        // The cursor is closed on every path, including after an exception.
		        if (cursor != null) cursor.close();
			}
		}

		//return data
		return returnData;
	}

	@Override
	public int add(Streamable object)
	{
		// Stays -1 for a null object, a write exception or a failed insert.
		int id = -1;

		//check for null object
		if (object != null)
	    {
		    try
		    {
		    	//set up classes for writing objects
		        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		        DataOutputStream datastream = new DataOutputStream(bytestream);

		        //write object fields
		        object.writeFields(datastream);

		        //get byte data and put in database
		        id = insertData(bytestream.toByteArray());

		        //close stream
		        datastream.close();
		    }
		    catch (Exception ex)
		    {
		    	DebugLog.logException("addAndWriteObject() - " + ex.toString());
		    }
	    }

		//return id
		return id;
	}

	@Override
	public boolean deleteRow(int id)
	{
		//if open and deleted one record return true
		if (isOpen())
		{
			// True only when exactly one row was removed; a missing id gives false.
			return (database.delete("mainTable", "_id=" + id, null) == 1);
		}
		return false;
	}

	@Override
	public boolean writeObject(int id, Streamable object)
	{
		boolean success = false;

		//check for null object
		if (object != null)
	    {
		    try
		    {
		    	//set up classes for writing objects
		        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		        DataOutputStream datastream = new DataOutputStream(bytestream);

		        //write object fields
		        object.writeFields(datastream);

		        //get byte data and put in database
		        success = writeData(id, bytestream.toByteArray());

		        //close stream
		        datastream.close();
		    }
	    	catch (Exception ex)
	    	{
	    		// Any exception, from writeFields or the database, gives false.
	    		DebugLog.logException("Database.writeObject(" + id + ") - " + ex.toString());
	    	}
	    }
		return success;
	}

	@Override
	public QueryResult query(boolean idOnly, boolean descending)
	{
		QueryResult result = null;
		if (isOpen())
		{
			//get start of cursor
			Cursor cursor = null;

			//get data
			String fields[] = null;
			if (idOnly)
			{
				//get id only
				fields = new String[] {("_id")};
			}
			else
			{
				//get all
				fields = new String[] {("_id"), ("data")};
			}

			//get data sorted
			String orderBy = "_id";
			if (descending) orderBy += (" DESC");
            // The caller owns the returned cursor and must call close on the result.
            cursor = database.query("mainTable", fields, null,
           	                        null, null, null, orderBy);

            //something there?
           	if (cursor != null)
			{
           		//set cursor result
				cursor.moveToFirst();
				// The cursor is positioned on the first row so hasMore and getId work at once; an
				// empty table gives a result whose hasMore is false.
				result = new CursorResult(cursor);
			}
		}
		return result;
	}

	@Override
	public boolean readObject(int databaseId, Streamable object)
	{
		// False when the row is missing, the object is null, or readFields throws partway; the
		// object may then be partly filled.
		boolean success = false;

		//load row data if exists
	    try
	    {
	    	//get data from database
	        byte[] data = readData(databaseId);

	        //have data?
	        if (data != null)
	        {
		        //set up classes for reading objects
		        ByteArrayInputStream bytestream = new ByteArrayInputStream(data);
		        DataInputStream datastream = new DataInputStream(bytestream);

		        //read object fields
		        if (object != null)
			    {
		        	DebugLog.logVerbose("Database.readObject() - Reading fields");

		        	//read value from stream
			    	object.readFields(datastream);
			    	success = true;
			    }

		        //close stream
		        datastream.close();
	        }
	    }
	    catch (Exception ex)
	    {
	        DebugLog.logException("Database.readObject(" + databaseId + ") - " + ex.toString());
	    }

		return success;
	}
}
