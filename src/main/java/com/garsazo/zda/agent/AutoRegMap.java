/*
 * Keeps a list of country entries, each holding an ordered list of numbers taken from
 * comma-separated text. The map's addNumbers finds the entry whose country matches the given one
 * numerically. It then merges the new numbers into that entry, skipping case-insensitive
 * duplicates, or appends a new entry if none matches. A failure during the call, such as a country
 * string that is not an integer, is logged and the whole call is dropped.
 */
package com.garsazo.zda.agent;

import com.garsazo.common.util.CharTokenizer;
import com.garsazo.platform.debug.DebugLog;

import java.util.Enumeration;
import java.util.Vector;

//-----Auto-Reg Numbers Map-----

public class AutoRegMap
{
    public static class AutoRegEntry
    {
        private String country = null;
        private Vector numbers = null;
        
        /**
         * Unlike addNumbers, the constructor keeps every parsed token, so duplicates in the first
         * list stay.
         */
        public AutoRegEntry(String numberList, String country)
        {
            numbers = new Vector();
            
            parseNumbers(numberList,numbers);
            
            this.country = country;
        }
        
        private void parseNumbers(String ns, Vector list)
        {
            // Each token is appended to the given list in the order it appears in the text.
            CharTokenizer tok = new CharTokenizer(ns, ',');
            while(tok.hasMoreTokens())
                list.addElement(tok.nextToken());
        }
        
        /**
         * A comma goes only between elements, so ["1","2"] gives "1,2" and an empty list gives "".
         */
        public String joinNumbers()
        {
            StringBuffer combined = new StringBuffer();
                    
            Enumeration iter = numbers.elements();
            while(iter.hasMoreElements())
            {
                combined.append((String)iter.nextElement());
                if(iter.hasMoreElements())
                    combined.append(",");
            }
            
            return combined.toString();
        }
        
        /**
         * Each accepted number is appended straight to numbers, so it is also checked against
         * numbers added earlier in the same call. With existing "a" and new "A,b,b", only one "b"
         * is added.
         */
        public void addNumbers(String numberList)
        {
            // First, parse the new numbers
            Vector tmp = new Vector();
            parseNumbers(numberList,tmp);
            
            // Add each one that is not a duplicate to the end of the list
            Enumeration iter = tmp.elements();
            while(iter.hasMoreElements())
            {
                String newNum = (String) iter.nextElement();
                boolean existing = false;
                
                // Existing numbers first!
                Enumeration checkIter = numbers.elements();
                while(checkIter.hasMoreElements())
                {
                    if(((String)checkIter.nextElement()).equalsIgnoreCase(newNum))
                    {
                        existing = true;
                        break;
                    }
                }
                    
                if(!existing)
                {
                    // Doesn't already exist, add it to the end
                    numbers.addElement(newNum);
                }
            }
            
        }
        
        /**
         * Appends to dest without clearing it first, keeping the entry's order.
         */
        public void copyNumbersTo(Vector dest)
        {
            Enumeration iter = numbers.elements();
            
            while(iter.hasMoreElements())
                dest.addElement(iter.nextElement());
        }
        
        public String getCountry()
        {
            return country;
        }
        
        public String toString()
        {
            return new StringBuffer().append("Country = ").append(getCountry()).append("  numbers = ").append(joinNumbers()).append("\n").toString();
        }
    }

    private Vector entries = null;

    public AutoRegMap()
    {
        entries = new Vector();
    }

    /**
     * Both strings go through Integer.parseInt, so "044" matches "44". A non-numeric or null
     * country, searched or stored, throws NumberFormatException. The first match wins, and null
     * means no entry matched.
     */
    private AutoRegEntry findEntry(String country)
    {
        // Do search in integer normalized for leading zeros
        int csearch = Integer.parseInt(country);
        
        Enumeration iter = entries.elements();
        while(iter.hasMoreElements())
        {
            AutoRegEntry re = (AutoRegEntry)iter.nextElement();
            
            int ccheck = Integer.parseInt(re.getCountry());
            if(csearch == ccheck)
                return re;
        }
        
        return null;
    }
    
    /**
     * Returns the live vector, so changes made through it change this map.
     */
    public Vector getEntries()
    {
        return entries;
    }
    
    public void addNumbers(String numberList, String country)
    {
        try
        {
            AutoRegEntry entry = findEntry(country);
            
            if(entry != null)
            {           
                // Update the map by merging new numbers
                entry.addNumbers(numberList);
            }
            else
            {
                // Add a new entry since none exists
                entries.addElement(new AutoRegEntry(numberList,country));
            }
        }
        catch(Exception e)
        {
            // Only the exception message is logged; the entries stay as they were before the
            // failing step.
            DebugLog.logException("Exception adding auto-reg numbers - " + e.getMessage()); 
        }                                    
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Auto reg numbers = \n");

        Enumeration iter = entries.elements();
        while(iter.hasMoreElements())
        {
            AutoRegEntry entry = (AutoRegEntry) iter.nextElement();
            buf.append(entry.toString());
        }

        buf.append("\n");
        return buf.toString();
    }
}
