package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.WifiScanRule;
import com.garsazo.zda.ml.data.response.WifiScanRuleSpec;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps negative rules that match by SSID regex, and counts consecutive scans in which no network
 * matches a rule.
 */
public class WifiSsidNegativeTriggerHandler implements SchemaListener, TriggerHandler
{
	private SqlDatabase database = null;
	private int activeCount = 0;

	
	//---------------------------- API ----------------------------//
	
	
	public WifiSsidNegativeTriggerHandler(SqlDatabase database)
	{
		this.database = database;
	}
	
	
	/**
	 * Parameter order follows the UPDATE and INSERT statements in syncTriggers. The id column is
	 * left to AUTOINCREMENT.
	 */
	private void bindRule(Statement stmt, WifiScanRule rule, int groupId)
	{
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		// If a rule has no SSID, null is stored, and such rows are never checked against scans.
		stmt.bindString(2, rule.ssid.getStringOr(null));
		stmt.bindLong(3, rule.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(4, rule.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(5, rule.count.getIntOr2(1));
		stmt.bindLong(6, PowerFlags.negativeRuleType((EnumRho)rule.eventMask.getValue()));
		stmt.bindLong(7, PowerFlags.firstAction((SizedIntType)rule.actions.getValue()));
	}
	
	
	@Override
	public void resetActive()
	{
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeWifiSsidMatch SET active=0 WHERE active != 0");
		// Only rules belonging to currently active groups take part in scans.
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeWifiSsidMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	
	@Override
	public void onCreate(SqlDatabase db)
	{
        String triggerCreate = 
	        "CREATE TABLE IF NOT EXISTS TriggerNegativeWifiSsidMatch "
	        + "("
	        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
	        + "groupid INTEGER,"  
	        + "active INTEGER,"		// 0/1
	        + "ssid TEXT,"
	        + "rssiHigh INTEGER,"
	        + "rssiLow INTEGER,"
	        + "count INTEGER,"
	        + "type INTEGER," 		// 0=exact; 1=at least
	        + "action INTEGER,"
	        + "currentCount INTEGER," // 0
	        + "dirty INTEGER" 		// 0/1
	        + ")";
	        
        SqliteUtils.execSql(db, triggerCreate);
	}

	
	@Override
	public void onUpgrade(SqlDatabase db, int oldV, int newV)
	{
		// Any version change drops the table and rebuilds it, which discards stored rules and
		// counters.
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerNegativeWifiSsidMatch"); 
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
		DeviceStatusSpec groups = null;
		if(config != null)
		{
			groups = (DeviceStatusSpec)config.triggerGroups.getValue();
		}
		// If the config has no trigger groups, the stored rules are kept as they are.
		if(groups != null)
		{
			// clear the dirty flag on all current rules
			String sql = "UPDATE TriggerNegativeWifiSsidMatch SET dirty=0 WHERE dirty!=0";
			SqliteUtils.execSql(database, sql);
			
			DeviceStatus group;
			groups.resetIterator();
			while((group = ((DeviceStatus)groups.nextElement())) != null)
			{
				// populate the events
				int groupId = group.id.getIntOr2(0);
				WifiScanRuleSpec events = (WifiScanRuleSpec)group.wifiSsid.getValue();
				if(events != null)
				{
					// UPDATE
					sql = 
						"UPDATE TriggerNegativeWifiSsidMatch SET "
							+ "dirty=1 "
							+ "WHERE "
							+ "groupid IS ? AND "
							+ "ssid IS ? AND "
							+ "rssiHigh IS ? AND "
							+ "rssiLow IS ? AND "
							+ "count IS ? AND "
							+ "type IS ? AND "
							+ "action IS ?";
					// The IS comparison also matches NULL values, so a rule with a null SSID is
					// still recognised as already stored.
					Statement updateStmt = database.compileStatement(sql);
				
					// INSERT
					sql = 
						"INSERT INTO TriggerNegativeWifiSsidMatch (groupid,active,ssid,rssiHigh,rssiLow,count,type,action,currentCount,dirty) " +
						"VALUES(?, 0, ?, ?, ?, ?, ?, ?, 0, 1)";
					Statement insertStmt = database.compileStatement(sql);
				
					// process the rules
					events.rewind();
					WifiScanRule trigger;
					while((trigger = (WifiScanRule)events.readNextElement()) != null)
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
			sql = "DELETE FROM TriggerNegativeWifiSsidMatch WHERE dirty=0";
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
					sql = "UPDATE TriggerNegativeWifiSsidMatch SET currentCount=currentCount+1 WHERE active=1";
					SqliteUtils.execSql(database, sql);
				}
				else
				{
					// check for a scan match
					
					// mark all current scan items as dirty = 0
					sql = "UPDATE TriggerNegativeWifiSsidMatch SET dirty=0 WHERE dirty!=0";
					SqliteUtils.execSql(database, sql);

					// collect the ids of all active matches that are not in the scan
					Vector allInactive = new Vector();
					sql = 
						"SELECT id,ssid,rssiHigh,rssiLow FROM TriggerNegativeWifiSsidMatch " +
						"WHERE " +
						"active=1";
					QueryResult records;
					if((records = database.rawQuery(sql, null)) != null)
					{
						// process each match
						String itemSsid;
						int itemRssiHigh;
						int itemRssiLow;
						boolean itemHit;
						WifiNetwork item;
						Enumeration items;
						while(records.hasMore())
						{
							// get the item
							itemSsid = records.getString(1);
							itemHit = false;
							itemRssiHigh = records.getInt(2);
							itemRssiLow = records.getInt(3);
							
							// check if a valid ssid
							if(itemSsid != null)
							{
								// found items check
								items = scanned.elements();
								while(items.hasMoreElements())
								{
									item = (WifiNetwork)items.nextElement();
									
									// check for matching rssi
									if(item.getRssi() <= itemRssiHigh && item.getRssi() >= itemRssiLow)
									{
										// check for a non-empty ssid
										String ssid = item.getBssid();
										// Networks with an empty name never match any pattern.
										if(StringUtils.isEmpty(ssid) == false)
										{
											// check for matching ssid
											if(PlatformFacade.matches(ssid, itemSsid, true) == true)
											{
												// hit
												itemHit = true;
												break;
											}
										}
									}
								}
								
								// check for miss
								if(itemHit == false)
								{
									// add to list
									allInactive.addElement(records.getInt(0)/*id*/);
								}
							}
							
							// next row
							records.next();
						}
		
						// close the match
						records.close();
					}
					
					// mark all of the unmatched items as dirty
					sql = "UPDATE TriggerNegativeWifiSsidMatch SET dirty=1 WHERE id=?";
					Statement stmt = database.compileStatement(sql);
					Enumeration inactiveItems = allInactive.elements();
					while(inactiveItems.hasMoreElements())
					{
						// update the dirty value for this item that was not found in the scan
						stmt.clearBindings();
						stmt.bindLong(1, ((Integer)inactiveItems.nextElement()).intValue());
						stmt.execute();
					}
					
					// close the statement
					stmt.close();
					
					// increment current count for all items that are dirty
					// and reset the current count for all items that are not dirty
					sql = 
						"UPDATE TriggerNegativeWifiSsidMatch " +
						"SET currentCount= CASE WHEN dirty='1' THEN currentCount+1 ELSE '0' END";
					SqliteUtils.execSql(database, sql);
				}

				QueryResult records;
				
				// check for any items that should trigger
				sql = 
					"SELECT action FROM TriggerNegativeWifiSsidMatch " +
					"WHERE " +
					"active=1 AND (" +
					"(type=0 AND currentCount=count) OR " +
					"(type=1 AND currentCount>=count))";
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
				DebugLog.logVerbose("WifiSsidNegativeTriggerHandler: scan() - fired = " + firedNegative);
			}
			else
			{
				// log
				DebugLog.logVerbose("WifiSsidNegativeTriggerHandler: scan() - no data");
			}
		}
		
		// return
		return firedNegative;
	}
	
	
	@Override
	public int countActive()
	{
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerNegativeWifiSsidMatch WHERE active=1", null, 0);
	}
}
