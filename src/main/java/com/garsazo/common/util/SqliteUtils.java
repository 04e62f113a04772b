/*
 * Wraps single-value queries and plain statements on a SqlDatabase. The query helpers read column
 * 0 of the first row and close the result. They fall back to the default, or to 0 for changes,
 * when the query returns null or no rows. execSql compiles, executes and closes a statement, and
 * the transaction helpers are execSql with fixed SQL.
 */
package com.garsazo.common.util;

import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;

public class SqliteUtils
{
	/**
	 * SQLite's changes() counts rows touched by the last INSERT, UPDATE or DELETE on this
	 * connection, so call it right after that statement on the same database.
	 */
	public static int changes(SqlDatabase aDb)
	{
		int lChanges = 0;

        QueryResult lChangesResult = aDb.rawQuery("SELECT changes()", null);
		if (lChangesResult != null)
		{
			if (lChangesResult.hasMore())
			{
				lChanges = lChangesResult.getInt(0);
			}
			
			lChangesResult.close();
		}
				
		return lChanges;
	}
	
	public static int queryInt(SqlDatabase aDb, String aSql, String[] aParamenters, int aDefault)
	{
		int lResult = aDefault;
		
		QueryResult lQr = aDb.rawQuery(aSql, aParamenters);
		if (lQr != null)
		{
			if (lQr.hasMore())
			{
				lResult = lQr.getInt(0);
			}
			
			lQr.close();
		}
				
		return lResult;
	}
	
	public static long queryLong(SqlDatabase aDb, String aSql, String[] aParamenters, long aDefault)
	{
		long lResult = aDefault;
		
		QueryResult lQr = aDb.rawQuery(aSql, aParamenters);
		if (lQr != null)
		{
			if (lQr.hasMore())
			{
				lResult = lQr.getLong(0);
			}
			
			lQr.close();
		}
				
		return lResult;
	}
	
	public static void execSql(SqlDatabase aDb, String aSql)
	{
		Statement lStatement = aDb.compileStatement(aSql);
        lStatement.execute();
        lStatement.close();
	}
	
	public static void beginTransaction(SqlDatabase aDb)
	{
        String sql = "BEGIN TRANSACTION";

        execSql(aDb, sql);
	}
	
	/**
	 * END TRANSACTION is SQLite's synonym for COMMIT and must pair with an earlier
	 * beginTransaction on the same database.
	 */
	public static void endTransaction(SqlDatabase aDb)
	{
		String sql = "END TRANSACTION";

        execSql(aDb, sql);
	}


}
