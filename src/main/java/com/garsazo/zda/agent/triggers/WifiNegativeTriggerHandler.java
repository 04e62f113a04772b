package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.BleScanRule;
import com.garsazo.zda.ml.data.response.BleScanRuleSpec;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps negative Wi-Fi rules keyed on MAC and mask, and counts consecutive scans in which no
 * network matches a rule.
 */
public class WifiNegativeTriggerHandler implements SchemaListener, TriggerHandler
{
	private SqlDatabase database = null;
	private int activeCount = 0;

	
	//---------------------------- API ----------------------------//
	
	
	public WifiNegativeTriggerHandler(SqlDatabase database)
	{
		this.database = database;
	}
	
	
	/**
	 * Parameter order follows the UPDATE and INSERT statements in syncTriggers, so the two
	 * statements stay interchangeable. A rule with no RSSI bounds gets the full int range, so any
	 * signal strength passes.
	 */
	private void bindRule(Statement stmt, BleScanRule rule, int groupId)
	{
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindLong(2, rule.mac.getPrefixOr(0L));
		// the default mask covers all 48 bits of the mac
		stmt.bindLong(3, rule.mac.getPrefixMaskOr(281474976710655L));
		stmt.bindLong(4, rule.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(5, rule.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(6, rule.count.getIntOr2(1));
		// The type column gets this flag, which the scan reads as 0 for an exact count and 1 for
		// an at-least count.
		stmt.bindLong(7, PowerFlags.negativeRuleType((EnumRho)rule.eventMask.getValue()));
		stmt.bindLong(8, PowerFlags.firstAction((SizedIntType)rule.actions.getValue()));
	}
	
	
	@Override
	public void resetActive()
	{
		// Everything is cleared first so rules whose group became inactive end up with active=0.
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeWifiMacMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeWifiMacMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	
	@Override
	public void onCreate(SqlDatabase db)
	{
        String triggerCreate = 
	        "CREATE TABLE IF NOT EXISTS TriggerNegativeWifiMacMatch "
	        + "("
	        + "groupid INTEGER,"  
	        + "active INTEGER,"		// 0/1
	        + "mac INTEGER,"
	        + "mask INTEGER,"
	        + "rssiHigh INTEGER,"
	        + "rssiLow INTEGER,"
	        + "count INTEGER,"
	        + "type INTEGER," 		// 0=exact; 1=at least
	        + "action INTEGER,"
	        + "currentCount INTEGER," 	// 0
	        + "dirty INTEGER" 		// 0/1
	        + ")";
	        
        SqliteUtils.execSql(db, triggerCreate);
	}

	
	@Override
	public void onUpgrade(SqlDatabase db, int oldV, int newV)
	{
		// Any schema version change drops the table and rebuilds it, so stored rules and counters
		// are lost until the next sync.
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerNegativeWifiMacMatch"); 
        onCreate(db);
	}
	
	
	@Override
	public void checkActive(SensorData data)
	{
		// wifi
		activeCount = countActive();
		if(activeCount > 0)
		{
			data.setWifiEnabled(true);
		}
	}
	

	@Override
	public void syncTriggers(MlMessage message)
	{
		// add new rules
		DeviceConfig config = (DeviceConfig)message.response.getValue();
		// A message with no config or no trigger groups leaves the table untouched rather than
		// emptying it.
		DeviceStatusSpec groups = null;
		if(config != null)
		{
			groups = (DeviceStatusSpec)config.triggerGroups.getValue();
		}
		if(groups != null)
		{
			// clear the dirty flag on all current rules
			String sql = "UPDATE TriggerNegativeWifiMacMatch SET dirty=0 WHERE dirty!=0";
			SqliteUtils.execSql(database, sql);
			
			DeviceStatus group;
			groups.resetIterator();
			// A group id of 0 is used when the group carries no id.
			while((group = ((DeviceStatus)groups.nextElement())) != null)
			{
				// populate the events
				int groupId = group.id.getIntOr2(0);
				BleScanRuleSpec events = (BleScanRuleSpec)group.wifi.getValue();
				if(events != null)
				{
					// UPDATE
					sql = 
						"UPDATE TriggerNegativeWifiMacMatch SET "
						+ "dirty=1 "
						+ "WHERE "
						+ "groupid IS ? AND "
						+ "mac IS ? AND "
						+ "mask IS ? AND "
						+ "rssiHigh IS ? AND "
						+ "rssiLow IS ? AND "
						+ "count IS ? AND "
						+ "type IS ? AND "
						+ "action IS ?";
					// Both statements are compiled once per group and closed after that group's
					// rules are processed.
					Statement updateStmt = database.compileStatement(sql);
				
					// INSERT
					sql = 
						"INSERT INTO TriggerNegativeWifiMacMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, ?, 0, 1)";
					Statement insertStmt = database.compileStatement(sql);
				
					// process the rules
					events.rewind();
					BleScanRule trigger;
					while((trigger = (BleScanRule)events.readNextElement()) != null)
					{
						// skip the rule if the count is not greater than 0 or if the event mask does not match
						if(trigger.count.getIntOr2(1) <= 0 || PowerFlags.isNegativeRule((EnumRho)trigger.eventMask.getValue()) == false)
						{
							continue;
						}
						
						// update the trigger status
						bindRule(updateStmt, trigger, groupId);
						updateStmt.execute();
						
						// check if the trigger does not exist in the database
						if(SqliteUtils.changes(database) == 0)
						{
							// add the trigger
							bindRule(insertStmt, trigger, groupId);
							insertStmt.executeInsert();
						}
					}
	
					// close the statements 
					updateStmt.close();
					insertStmt.close();
				}
			}
			
			// drop existing rules that are not dirty
			sql = "DELETE FROM TriggerNegativeWifiMacMatch WHERE dirty=0";
			SqliteUtils.execSql(database, sql);
		}
	}

	
	@Override
	public boolean scan(SensorData data, PairSetMap matches)
	{
		boolean firedNegative = false;
		
		// check for active rules
		if(activeCount > 0 && data.isWifiEnabled())
		{
			// get the scanned networks
			Vector scanned = data.getWifiData();
			if(scanned != null)
			{			
				// start a transaction
				SqliteUtils.beginTransaction(database);
				
				String sql;
				
				// check for no scan match 
				if(scanned.isEmpty())
				{
					// increment current count for all active items
					sql = "UPDATE TriggerNegativeWifiMacMatch SET currentCount=currentCount+1 WHERE active=1";
					SqliteUtils.execSql(database, sql);
				}
				else
				{
					// check for a scan match
					
					// mark all current scan items as dirty = 0
					sql = "UPDATE TriggerNegativeWifiMacMatch SET dirty='0' WHERE dirty != '0'";
					SqliteUtils.execSql(database, sql);
					
					// found items check
					sql = 
						"UPDATE TriggerNegativeWifiMacMatch "
						+ "SET dirty='1' "
						+ "WHERE "
							+ "active=1 AND "
							+ "dirty='0' AND "
							+ "(? & mask) = mac AND "
							+ "? BETWEEN rssiLow AND rssiHigh";
							
					Statement stmt = database.compileStatement(sql);
					WifiNetwork item;
					Enumeration items = scanned.elements();
					while(items.hasMoreElements())
					{
						// update the dirty value for this item that was found in the scan
						item = (WifiNetwork)items.nextElement();
						
						stmt.clearBindings();
						stmt.bindLong(1, item.getHash());
						stmt.bindLong(2, item.getRssi());
						stmt.execute();
					}
					
					// close the statement
					stmt.close();
					
					// increment current count for all active items that are dirty = 0
					// and reset the current count for all active items with a positive count and a dirty != 0
					sql = 
						"UPDATE TriggerNegativeWifiMacMatch "
						+ "SET currentCount= CASE WHEN dirty='0' THEN currentCount+1 ELSE '0' END "
						+ "WHERE "
							+ "active=1 AND "
							+ "NOT (currentCount='0' AND dirty!='0')";
					SqliteUtils.execSql(database, sql);
				}

				QueryResult records;
				
				// check for any items that should trigger
				sql = 
					"SELECT action FROM TriggerNegativeWifiMacMatch "
					+ "WHERE "
					+ "active=1 AND ("
					+ "(type=0 AND currentCount=count) OR "
					+ "(type=1 AND currentCount>=count))";
				// With type 0 the rule fires only on the scan where the count equals the target,
				// and later misses stop firing. With type 1 it keeps firing on every later miss.
				if((records = database.rawQuery(sql, null)) != null)
				{
					// check if any items have triggered
					firedNegative = records.hasMore();
					
					// collect all rules that are going to fire
					while(records.hasMore())
					{
						// add the action
						matches.add(new IntPair(records.getInt(0)/*action*/, 15));
						
						// next row
						records.next();
					}
					
					// close the results
					records.close();
				}
				
				// end the transaction
				SqliteUtils.endTransaction(database);
				
				// log
				DebugLog.logVerbose("WifiNegativeTriggerHandler: scan() - fired = " + firedNegative);
			}
			else
			{
				// log
				DebugLog.logVerbose("WifiNegativeTriggerHandler: scan() - no data");
			}
		}
	
		// return
		return firedNegative;
	}
	
	
	@Override
	public int countActive()
	{
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerNegativeWifiMacMatch WHERE active=1", null, 0);
	}
}
