/*
 * Keeps a pool of fixed-size byte buffers in static arrays. createBuffers allocates the pool,
 * acquireBufferIndex hands out slots in round-robin order, and getBuffer looks a buffer up by
 * index, while bufferBusy marks slots that are in use.
 */
package unnamed;

public final class DataBuffer {
    public static DataBuffer[] buffers = null;
    public static int[] bufferBusy = null;
    public static int lastSlot = 0;
    public static int nextId = 0;
    public static int size = 0;

    public byte[] data;
    /**
     * Field initializers run before the constructor body increments nextId, so ids start at 0 and
     * follow creation order; within the first pool, an id equals its slot index.
     */
    public int bufferId = DataBuffer.nextId;

    private DataBuffer(int length) {
        ++nextId;
        ++size;

        try {
            this.data = new byte[length];
        } catch (Exception e) {
            ErrorLog.logError("DataBuffer.constructor", e);
        }

    }

    /**
     * Replaces any earlier pool. Garbage collection is requested first, so unreferenced buffers
     * can be reclaimed before the new ones are allocated.
     */
    public static DataBuffer createBuffers(int count, int bufSize) {
        try {
            System.gc();
            buffers = new DataBuffer[count];
            bufferBusy = new int[count];

            for (int i = 0; i < count; ++i) {
                buffers[i] = new DataBuffer(bufSize);
                bufferBusy[i] = 0;
            }

            return buffers[0];
        } catch (Exception e) {
            ErrorLog.logError("DataBuffer.createDataBuffers", e);
            return null;
        }
    }

    /**
     * Checks only the slot after the last one handed out, wrapping to 0 at limit, so the first
     * call looks at slot 1. It returns -1 without trying other slots when no buffers exist, when
     * that slot is busy, or when the lookup throws.
     */
    public static int acquireBufferIndex(int limit) throws Exception {
        try {
            if (size <= 0) {
                return -1;
            } else {
                ++lastSlot;
                if (lastSlot >= limit) {
                    lastSlot = 0;
                }

                if (bufferBusy[lastSlot] > 0) {
                    return -1;
                } else {
                    DataBuffer buffer = buffers[lastSlot];
                    bufferBusy[lastSlot] = 0;
                    return buffer.bufferId;
                }
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static DataBuffer getBuffer(int id) throws Exception {
        try {
            return buffers[id];
        } catch (Exception e) {
            throw new Exception("Can't get buffer: " + id);
        }
    }
}
