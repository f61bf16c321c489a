/*
 * Static timestamps, sizes and counters describing network activity, shared by the whole program.
 * Setters record values as they happen, and getReport formats them against the current time as one
 * pipe-separated line. save and restore move the start time and the first counter through the
 * record store, and reset zeroes everything.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class NetworkStats {

    /**
     * Set once by setStartTime. Later calls are ignored until reset clears it, while restore
     * overwrites it directly.
     */
    public static long startTime = 0;
    public static long lastTime = 0;
    public static long connectTime = 0;
    public static long dataC = 0;
    public static long contentLength = 0;
    public static final int NUM_COUNTERS = 1;
    public static long[] counters = new long[NUM_COUNTERS];

    /**
     * Indices at or above NUM_COUNTERS are ignored. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void incrementCounter(int counter)
    {
        if (counter < NUM_COUNTERS)
        {
            ++counters[counter];
        }
    }

    private static void resetCounters()
    {
        for (int i=0; i<NUM_COUNTERS; ++i)
        {
            counters[i] = 0;
        }
    }

    public static void setConnectTime(long value)
    {
        connectTime = value;
    }

    public static void setContentLength(long value)
    {
        contentLength = value;
    }

    public static void setLastTime(long val)
    {
        lastTime = val;
    }

    public static void setStartTime(long val)
    {
        if (startTime == 0)
            startTime = val;
    }

    public static String getReport()
    {
        /* Return the stats in string form */
        String ret = "";
        // Both times must be set, or the report is empty. The fields are now, time since start and
        // time since lastTime, then connectTime, dataC and contentLength, each "nan" when zero or
        // less, then index|value for each nonzero counter. For example, now 5000, start 1000, last
        // 4000 and connectTime 200 give "5000|4000|1000|200|nan|nan".
        if ((lastTime > 0) && (startTime > 0))
        {
            long now = System.currentTimeMillis();
            ret = "" + now + "|" + (now - startTime) + "|" + (now - lastTime) ;
            ret += (connectTime > 0) ? ("|" + connectTime) : "|nan";
            ret += (dataC > 0) ? ("|" + dataC) : "|nan";
            ret += (contentLength > 0) ? ("|" + contentLength) : "|nan";
            for (int i=0; i<NUM_COUNTERS; ++i)
            {
                if (counters[i] != 0)
                    ret += "|" + i + "|" + counters[i];
            }
        }
        return ret;
    }

    public static void reset()
    {
        startTime = 0;
        lastTime = 0;
        connectTime = 0;
        contentLength = 0;
        dataC = 0;
        resetCounters();
    }

    /**
     * Stores text digits rather than binary longs. setRecord requires records 3 and 4 to already
     * exist; a failure is logged and the store closed.
     */
    public static void save()
    {
        RecordStore rs = null;
        try {
            rs = VarStore.openStore();
            byte[] data;
            // record 3 holds the start time, record 4 the first counter
            data = Long.toString(startTime).getBytes();
            rs.setRecord(3, data, 0, data.length);
            data = Long.toString(counters[0]).getBytes();
            rs.setRecord(4, data, 0, data.length);
            VarStore.closeStore(rs);
        }
        catch(Exception e)
        {
            ErrorLog.logError("NetworkStats.SaveStats", e);
            if (rs != null) {
                VarStore.closeStore(rs);
            }
        }
    }
    public static long getCounter()
    {
        return counters[0];
    }
    /**
     * Unlike setStartTime, this overwrites startTime even when it is already set. It pairs with
     * save, whose two records hold these values.
     */
    public static void restore(long startTime, long errorCount)
    {
        NetworkStats.startTime = startTime;
        counters[0] = errorCount;
    }
}
