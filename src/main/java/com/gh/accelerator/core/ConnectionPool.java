/*
 * Keeps a deque of okhttp connections and evicts idle ones. cleanupTask calls cleanup in a loop
 * and waits on the pool's monitor for the time each pass returns. The loop ends when cleanup
 * returns -1 for an empty pool and clears cleanupRunning. Each pass prunes leaked allocations
 * through pruneAndCountAllocations and closes at most one connection.
 */
package com.gh.accelerator.core;

import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.platform.Platform;

public final class ConnectionPool {

    public final int maxIdleConnections;
    public final long keepAliveNanos;
    /**
     * Zero core threads and a SynchronousQueue hand each task straight to a new or idle thread.
     * Idle threads end after 60 seconds, and the true flag makes them daemon threads.
     */
    public static final Executor executor = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(),
            Util.threadFactory("OkHttp ConnectionPool", true));

    public final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                long waitNanos = cleanup(System.nanoTime());

                if (waitNanos == -1) {
                    return;
                }

                if (waitNanos > 0) {
                    // Object.wait takes milliseconds plus a nanosecond remainder, so 2,500,300 ns
                    // becomes wait(2, 500300).
                    long waitMillis = waitNanos / 1000000L;
                    waitNanos -= (waitMillis * 1000000L);

                    // wait needs the monitor. notifyAll in removeIfIdle ends the wait early, and
                    // an interrupt only leads to another pass.
                    synchronized (ConnectionPool.this) {
                        try {
                            ConnectionPool.this.wait(waitMillis, (int) waitNanos);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    };

    public final Deque<RealConnection> connections = new ArrayDeque<>();
    public final RouteDatabase routeDatabase = new RouteDatabase();

    public boolean cleanupRunning;

    public ConnectionPool() {
        this.maxIdleConnections = 5;
        this.keepAliveNanos = TimeUnit.MINUTES.toNanos(5);
    }

    /**
     * Returns the nanoseconds until the next pass: 0 after an eviction, the time left before the
     * oldest idle connection expires, the full keep-alive when all are busy, or -1 when the pool
     * is empty.
     */
    public long cleanup(long now) {
        int inUseConnectionCount = 0;
        int idleConnectionCount = 0;
        RealConnection longestIdleConnection = null;
        long longestIdleDurationNs = Long.MIN_VALUE;

        synchronized (ConnectionPool.this) {
            Iterator<RealConnection> iterator = connections.iterator();
            while (iterator.hasNext()) {
                RealConnection connection = iterator.next();

                // If the connection is in use, keep searching.
                if (pruneAndCountAllocations(connection, now) > 0) {
                    inUseConnectionCount++;
                    continue;
                }

                idleConnectionCount++;

                // Track the connection that has been idle the longest.
                long idleDurationNs = now - connection.idleAtNanos;
                if (idleDurationNs > longestIdleDurationNs) {
                    longestIdleDurationNs = idleDurationNs;
                    longestIdleConnection = connection;
                }
            }

            // With a 5 min keep-alive, an oldest idle time of 3 min and two idle connections,
            // nothing is evicted and the pass returns 2 min. Six idle connections exceed the limit
            // of five, so the oldest one goes even before it expires.
            if (longestIdleDurationNs >= this.keepAliveNanos ||
                    idleConnectionCount > this.maxIdleConnections) {
                // We've found a connection to evict. Remove it from the list, then close it below.
                connections.remove(longestIdleConnection);
            } else if (idleConnectionCount > 0) {
                // A connection will be ready to evict soon.
                return keepAliveNanos - longestIdleDurationNs;
            } else if (inUseConnectionCount > 0) {
                // All connections are in use. It'll be at least the keep alive duration 'til we run
                // again.
                return keepAliveNanos;
            } else {
                // No connections, idle or in use.
                cleanupRunning = false;
                return -1;
            }
        }

        // Both eviction conditions need an idle connection, so longestIdleConnection is non-null
        // here. The socket is closed after the monitor is released.
        Util.closeQuietly(longestIdleConnection.socket());

        // Cleanup again immediately.
        return 0;
    }

    /**
     * Removes cleared references, logs each one as a leak and bars new streams on the connection,
     * then returns the live count. If the last reference was cleared, idleAtNanos is moved back by
     * keepAliveNanos, so the next cleanup treats the connection as expired.
     */
    public final int pruneAndCountAllocations(RealConnection connection, long now) {
        List<Reference<StreamAllocation>> references = connection.allocations;
        // i moves only past live references, because remove(i) shifts the rest down; for example,
        // [live, cleared, live] ends as two live entries.
        for (int i = 0; i < references.size(); ) {
            Reference<StreamAllocation> reference = references.get(i);

            if (reference.get() != null) {
                i++;
                continue;
            }

            StreamAllocation.StreamAllocationReference allocationReference = (StreamAllocation.StreamAllocationReference) reference;
            String message = "A connection to "
                    + connection.route().address().url()
                    + " was leaked. Did you forget to close a response body?";
            Platform.get().logCloseableLeak(message, allocationReference.callStackTrace);

            references.remove(i);
            connection.noNewStreams = true;

            if (references.isEmpty()) {
                connection.idleAtNanos = now - keepAliveNanos;
                return 0;
            }
        }

        return references.size();
    }

    /**
     * Removes the connection and returns true when it takes no new streams or the pool keeps no
     * idle connections. Otherwise it wakes the cleanup task, and notifyAll needs the caller to
     * hold this pool's monitor.
     */
    public boolean removeIfIdle(RealConnection connection) {
        if (!connection.noNewStreams && maxIdleConnections != 0) {
            this.notifyAll();
            return false;
        }
        connections.remove(connection);
        return true;
    }
}
