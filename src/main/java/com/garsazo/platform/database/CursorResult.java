package com.garsazo.platform.database;

import android.database.Cursor;

/**
 * QueryResult over an Android cursor already moved to its first row.
 */
public class CursorResult implements QueryResult
{
	private Cursor cursor = null;

	public CursorResult(Cursor csr)
  	{
  	    cursor = csr;
  	}

    @Override
    public int count()
    {
    	return cursor.getCount();
    }

    @Override
  	public boolean hasMore()
  	{
  		//moved past last query row?
  	    return !cursor.isAfterLast();
  	}

    @Override
  	public int getId()
  	{
    	//get current row id
    	return cursor.getInt(0);
  	}

    @Override
	public void moveNext()
    {
    	//move to next row in query
    	cursor.moveToNext();
    }

    @Override
  	public void close()
  	{
  		//close cursor
  	    cursor.close();
  	}
}
