/*
 * Holds a weekly set of time windows and answers whether a given moment, or the current local
 * time, falls inside one of them. Each ScheduledPeriod is a day of week plus a start and an end in
 * seconds since midnight. isActiveNow turns the current Calendar time into those units and asks
 * isActiveAt, which checks each period in turn. The whole schedule can be written to and read back
 * from a data stream in a versioned format.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.platform.database.Streamable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class EventSchedule implements Streamable
{
    /**
     * Holds only ScheduledPeriod objects. getPeriods hands out this same Vector, so any change
     * made through it changes the schedule.
     */
    private Vector periods = null;

    public EventSchedule()
    {
        periods = new Vector();
    }

    public Vector getPeriods()
    {
        return periods;
    }

    synchronized public void addPeriod( int dayOfWeek, int startSeconds, int endSeconds )
    {
        periods.addElement( new ScheduledPeriod( dayOfWeek, startSeconds, endSeconds ) );
    }

    @Override
    public void readFields( DataInputStream inputStream ) throws IOException
    {
        // The format is an int version of 0, an int period count, then three ints per period (day,
        // start, end), matching writeFields. Any version above 0 is refused.
        int version = inputStream.readInt();
        if ( version > 0 )
        {
            throw new IOException( "Schedule.deserialize() - Unsupported version " + version );
        }

        // Periods read here are appended to whatever the schedule already holds.
        int periodCount = inputStream.readInt();
        for ( int a = 0; a < periodCount; a++ )
        {
            addPeriod( inputStream.readInt(), inputStream.readInt(), inputStream.readInt() );
        }
    }

    @Override
    public void writeFields( DataOutputStream outputStream ) throws IOException
    {
        outputStream.writeInt( 0 );

        outputStream.writeInt( periods.size() );
        Enumeration periodEnum = periods.elements();
        while ( periodEnum.hasMoreElements() )
        {
            ScheduledPeriod scheduledPeriod = (ScheduledPeriod) periodEnum.nextElement();
            outputStream.writeInt( scheduledPeriod.getDayOfWeek() );
            outputStream.writeInt( scheduledPeriod.getStartSeconds() );
            outputStream.writeInt( scheduledPeriod.getEndSeconds() );
        }
    }

    /**
     * True as soon as any period covers the moment, so an empty schedule is never active.
     */
    public synchronized boolean isActiveAt( int currentDayOfWeek, int currentSeconds )
    {
        Enumeration periodEnum = periods.elements();
        while ( periodEnum.hasMoreElements() )
        {
            ScheduledPeriod scheduledPeriod = (ScheduledPeriod) periodEnum.nextElement();
            if ( scheduledPeriod.covers( currentDayOfWeek, currentSeconds ) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean isActiveNow()
    {
        // Day numbers come from Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so
        // stored periods must use the same numbering. For example, Tuesday 14:30:15 local time
        // gives day 3 and 52215 seconds.
        Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
        int dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
        int currentSeconds = (calendar.get( Calendar.HOUR_OF_DAY ) * 3600);
        currentSeconds += (calendar.get( Calendar.MINUTE ) * 60);
        currentSeconds += calendar.get( Calendar.SECOND );

        return isActiveAt( dayOfWeek, currentSeconds );
    }

    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append( "Schedule:\n" );
        Enumeration periodEnum = periods.elements();
        while ( periodEnum.hasMoreElements() )
        {
            ScheduledPeriod scheduledPeriod = (ScheduledPeriod) periodEnum.nextElement();
            sb.append( scheduledPeriod.toString() + "\n" );
        }

        return sb.toString();
    }

    public static class ScheduledPeriod
    {
        private int dayOfWeek;
        private int startSeconds;
        private int endSeconds;

        public ScheduledPeriod( int dayOfWeek, int startSeconds, int endSeconds )
        {
            this.dayOfWeek = dayOfWeek;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
        }

        public int getDayOfWeek()
        {
            return dayOfWeek;
        }

        /**
         * Start is inclusive and end is exclusive: for 32400 to 61200 (9:00 to 17:00), 17:00:00 is
         * outside. Both bounds apply to one day, so a window cannot run past midnight and such a
         * span needs two periods.
         */
        public boolean covers( int compareDayOfWeek, int compareSeconds )
        {
            return (dayOfWeek == compareDayOfWeek &&
                startSeconds <= compareSeconds &&
                endSeconds > compareSeconds);
        }

        public int getStartSeconds()
        {
            return startSeconds;
        }

        public int getEndSeconds()
        {
            return endSeconds;
        }

        public String toString()
        {
            // For example, 3725 seconds prints as 1:2:5, with no zero padding.
            int startHours = (startSeconds / 3600);
            int startMinutes = ((startSeconds % 3600) / 60);
            int startSec = (startSeconds - (startHours * 3600) - (startMinutes * 60));

            int endHours = (endSeconds / 3600);
            int endMinutes = ((endSeconds % 3600) / 60);
            int endSec = (endSeconds - (endHours * 3600) - (endMinutes * 60));

            return "ScheduledPeriod {" +
                "DayOfWeek:" + dayOfWeek +
                " StartTime:" +
                startHours + ":" + startMinutes + ":" + startSec +
                " EndTime:" +
                endHours + ":" + endMinutes + ":" + endSec + "}";
        }
    }
}
