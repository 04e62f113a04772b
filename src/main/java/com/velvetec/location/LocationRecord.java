/*
 * Carries one location event's name, type, timestamp, code, status, count and message. The
 * constructor sets each value once, the getters read them back, and there are no setters.
 */
package com.velvetec.location;

public class LocationRecord
{
	public LocationRecord(String name, int type, long timestamp, int code, int status, int count, String message)
	{
		_name = name;
		_type = type;
		_timestamp = timestamp;
		_code = code;
		_status = status;
		_count = count;
		_message = message;
	}

	private String _name = "";
	private int _type;
	private long _timestamp;
	private int _code;
	private int _status;
	private int _count;
	private String _message;


	public long getTimestamp()
	{
		return _timestamp;
	}

	public int getCount()
	{
		return _count;
	}

	public String getName()
	{
		return _name;
	}

	public String getMessage()
	{
		return _message;
	}

	public int getType()
	{
		return _type;
	}

}
