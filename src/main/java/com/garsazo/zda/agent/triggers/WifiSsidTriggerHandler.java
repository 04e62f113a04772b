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
 * Positive SSID rules. A rule fires when any scanned network inside its RSSI range matches its
 * SSID regex.
 */
public class WifiSsidTriggerHandler implements SchemaListener, TriggerHandler
{
	private SqlDatabase database = null;
	private int activeCount = 0;

	
	//---------------------------- API ----------------------------//
	
	
	public WifiSsidTriggerHandler(SqlDatabase database)
	{
		this.database = database;
	}
	
	
	/**
	 * The type column gets this flag. A value of 0 means the rule fires only once while it keeps
	 * matching, and any other value means it fires on every scan.
	 */
	private void bindRule(Statement stmt, WifiScanRule rule, int groupId)
	{
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindString(2, rule.ssid.getStringOr(null));
		stmt.bindLong(3, rule.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(4, rule.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(5, PowerFlags.positiveRuleType((EnumRho)rule.eventMask.getValue()));
		stmt.bindLong(6, PowerFlags.firstAction((SizedIntType)rule.actions.getValue()));
	}
	
	
	@Override
	public void resetActive()
	{
		SqliteUtils.execSql(database, "UPDATE TriggerWifiSsid SET active=0 WHERE active != 0");
		// Only rules belonging to active groups are scanned.
		SqliteUtils.execSql(database, "UPDATE TriggerWifiSsid SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	
	@Override
	public void onCreate(SqlDatabase db)
	{
        String triggerCreate = 
	        "CREATE TABLE IF NOT EXISTS TriggerWifiSsid "
	        + "("
	        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
	        + "groupid INTEGER,"  
	        + "active INTEGER,"		// 0/1
	        + "ssid TEXT,"
	        + "rssiHigh INTEGER,"
	        + "rssiLow INTEGER,"
	        + "type INTEGER," 		// 0=single; otherwise multiple
	        + "action INTEGER,"
	        + "fired INTEGER," 		// 0/1
	        + "dirty INTEGER" 		// 0/1
	        + ")";
	        
        SqliteUtils.execSql(db, triggerCreate);
	}

	
	@Override
	public void onUpgrade(SqlDatabase db, int oldV, int newV)
	{
		// A version change rebuilds the table, which also clears the fired flags.
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerWifiSsid"); 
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
		if(groups != null)
		{
			// clear the dirty flag on all current rules
			String sql = "UPDATE TriggerWifiSsid SET dirty=0 WHERE dirty!=0";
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
					sql = "UPDATE TriggerWifiSsid SET ";
					sql += "dirty=1 WHERE ";
					sql += "groupid IS ? AND ";
					sql += "ssid IS ? AND ";
					sql += "rssiHigh IS ? AND ";
					sql += "rssiLow IS ? AND ";
					sql += "type IS ? AND ";
					sql += "action IS ?";
					Statement updateStmt = database.compileStatement(sql);
				
					// INSERT
					sql = "INSERT INTO TriggerWifiSsid (groupid,active,ssid,rssiHigh,rssiLow,type,action,fired,dirty) ";
					sql += "VALUES(?, 0, ?, ?, ?, ?, ?, 0, 1)";
					Statement insertStmt = database.compileStatement(sql);
				
					// process the rules
					events.rewind();
					WifiScanRule trigger;
					while((trigger = (WifiScanRule)events.readNextElement()) != null)
					{
						// skip the rule if the event mask does not match
						if(PowerFlags.isPositiveRule((EnumRho)trigger.eventMask.getValue()) == false)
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
			sql = "DELETE FROM TriggerWifiSsid WHERE dirty=0";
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
				
				// get a list of all active matches
				Vector firedItems = new Vector();
				String sql = 
					"SELECT id,ssid,rssiHigh,rssiLow,type,action,fired FROM TriggerWifiSsid " +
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
					int matchAction;
					Enumeration items;
					WifiNetwork item;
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
								if(item.getRssi() >= itemRssiLow && item.getRssi() <= itemRssiHigh)
								{
									// check for a non-empty ssid
									String ssid = item.getBssid();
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
							if(itemHit == true)
							{
								// get the action
								matchAction = records.getInt(5);
								
								// check if the rule does not allow multiples 
								if(records.getInt(4) == 0/*multiple=0*/ && records.getInt(6)/*fired*/ != 0)
								{
									// record the action as -1
									matchAction = -1;
								}
								
								// add to list
								firedItems.addElement(new FiredTrigger(records.getInt(0)/*id*/, matchAction));
							}
						}
						
						// next row
						records.next();
					}
	
					// close the match
					records.close();
				}
	
				// reset all fired items
				sql = "UPDATE TriggerWifiSsid SET fired=0 WHERE fired!=0";
				SqliteUtils.execSql(database, sql);
				
				// update all fired items
				sql = "UPDATE TriggerWifiSsid SET fired=1 WHERE id=?";
				Statement stmt = database.compileStatement(sql);
				Enumeration allFiredItems = firedItems.elements();
				while(allFiredItems.hasMoreElements())
				{
					// get next 
					FiredTrigger item = (FiredTrigger)allFiredItems.nextElement();
					
					// mark this trigger as fired
					stmt.clearBindings();
					stmt.bindLong(1, item.getTriggerId());
					stmt.execute();
					
					// add the action
					if(item.getRuleAction() != -1)
					{
						// Every hit reports its action with the weight 9, which is lower than the
						// weight 15 used by the negative handlers.
						matches.add(new IntPair(item.getRuleAction()/*action*/, 9));
						firedNegative = true;
					}
				}
				
				// close the statement
				stmt.close();
				
				// end the transaction
				SqliteUtils.endTransaction(database);
	
				// log
				DebugLog.logVerbose("WifiSsidTriggerHandler: scan() - fired = " + firedNegative);
			}
			else
			{
				// log
				DebugLog.logVerbose("WifiSsidTriggerHandler: scan() - no data");
			}
		}
		
		// return
		return firedNegative;
	}
	
	
	@Override
	public int countActive()
	{
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerWifiSsid WHERE active=1", null, 0);
	}
	
	
	//---------------------------- Utility Classes ----------------------------//
	
	
	private static class FiredTrigger
	{
		private int triggerId = -1;
		private int ruleAction = -1;
		
		
		public FiredTrigger(int triggerId, int ruleAction)
		{
			this.triggerId = triggerId;
			this.ruleAction = ruleAction;
		}


		public int getTriggerId()
		{
			return triggerId;
		}


		public int getRuleAction()
		{
			return ruleAction;
		}
	}
}
