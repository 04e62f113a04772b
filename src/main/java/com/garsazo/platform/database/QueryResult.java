/*
 * Declares a forward walk over query rows that reads each row's id and is closed when done.
 */
package com.garsazo.platform.database;

public interface QueryResult
{
	public abstract int count();

	public abstract boolean hasMore();

	public abstract int getId();

	public abstract void moveNext();

	public abstract void close();
}
