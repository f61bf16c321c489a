/*
 * Loads URLs through pooled data sources, either on the caller's thread or on one of three
 * background workers. An asynchronous requestLoad queues a request and wakes a dispatcher thread,
 * which takes requests in arrival order and hands each to an idle worker. The worker then runs the
 * synchronous path, which picks a source type from the URL scheme, lets the callback open the
 * source and returns the source to the pool in a finally block. The request queue and the
 * idle-worker list are shared between threads, and each is used only under its own monitor.
 */
package unnamed;

import java.util.Vector;

public final class DataManager {
    private static Vector idleWorkers = new Vector(3);
    private static Vector requests;

    private DataManager() {
    }

    static {
        // The number of workers is the initial capacity of idleWorkers, three; each worker is
        // listed as idle right after it is started.
        for(int i = 0; i < idleWorkers.capacity(); ++i) {
            Thread worker;
            (worker = new WorkerThread()).start();
            idleWorkers.addElement(worker);
        }

        requests = new Vector();
        // Hands queued requests to idle worker threads.
        new Thread() {
            public final void run() {
                while(true) {
                    synchronized(requests) {
                        // The requests monitor stays held while waiting for a free worker, so
                        // asynchronous requestLoad callers block until the queue has been handed
                        // out.
                        while(requests.size() > 0) {
                            LoadRequest request = (LoadRequest)requests.firstElement();
                            requests.removeElement(request);
                            waitForWorker().setRequest(request);
                        }

                        try {
                            // Releases the queue so requestLoad can add to it; the timeout makes
                            // the loop re-check at least once a second.
                            requests.wait(1000L);
                        } catch (InterruptedException e) {
                        	ErrorLog.logError("DataManager.logThread", e);
                        }
                    }
                }
            }
        }.start();
    }

    public static void requestLoad(String url, ConnectionCallback callback, boolean sync) {
        DataSource ds = null;
        // Runs on the calling thread. An IllegalArgumentException from determineProtocol, or any
        // exception from the callback, reaches the caller after the finally block has released ds,
        // which is still null if acquisition never happened.
        if (sync) {
            try {
                ds = DataSourcePool.getInstance().acquire(determineProtocol(url));
                callback.openSource(url, ds);
            } finally {
                DataSourcePool.getInstance().release(ds);
            }
        } else {
            synchronized(requests) {
                requests.addElement(new LoadRequest(url, callback));
                requests.notify();
            }
        }
    }

    /**
     * Waits up to a second for a worker to notify idleWorkers and then tries again, so it returns
     * only once a worker is free.
     */
    private static WorkerThread waitForWorker() {
        synchronized(idleWorkers) {
            if (idleWorkers.isEmpty()) {
                try {
                    idleWorkers.wait(1000L);
                } catch (InterruptedException e) {
                	ErrorLog.logError("DataManager.getThread", e);
                }

                return waitForWorker();
            } else {
                WorkerThread result = (WorkerThread)idleWorkers.firstElement();
                idleWorkers.removeElement(result);
                return result;
            }
        }
    }


    /**
     * Maps the scheme prefix to a source type: http: and https: give 0, file: gives 1 and jar:
     * gives 2. Null and any other URL are rejected.
     */
    private static int determineProtocol(String url) {
        if (url == null) {
            throw new IllegalArgumentException("DataManager.determineProtocol invalid URI: null URI");
        } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
            if (url.startsWith("file:")) {
                return 1;
            } else if (url.startsWith("jar:")) {
                return 2;
            } else {
                throw new IllegalArgumentException("DataManager.determineProtocol invalid URI: " + url);
            }
        } else {
            return 0;
        }
    }

    private static class WorkerThread extends Thread {
        private LoadRequest request = null;

        private WorkerThread() {
        }

        /**
         * The worker only re-enters the idle list after finishing a load, so it is never handed
         * two requests at once; a load that throws is logged and the worker still returns.
         */
        public final synchronized void run() {
            while(true) {
                // The request is checked before waiting because setRequest may store one before
                // this thread first holds its monitor; waiting first would miss that notify.
                if (this.request != null) {
                    try {
                        DataManager.requestLoad(this.request.url, this.request.callback, true);
                    } catch (RuntimeException e) {
                        ErrorLog.logError("DataManager.WorkerThread.run", e);
                    }
                    this.request = null;
                    synchronized(idleWorkers) {
                        idleWorkers.addElement(Thread.currentThread());
                        idleWorkers.notify();
                    }
                }

                try {
                    // wait() releases this thread's monitor, which lets setRequest store the next
                    // request and wake the thread.
                    this.wait();
                } catch (InterruptedException e) {
                	ErrorLog.logError("DataManager.WorkerThread.run", e);
                }
            }
        }

        public final synchronized void setRequest(LoadRequest request) {
            // Refuses a second request while one is pending.
            if (this.request != null) {
                throw new IllegalStateException("DataManager.WorkerThread.setMessage Can not set message if it is not null");
            } else {
                this.request = request;
                this.notify();
            }
        }
    }

    private static class LoadRequest {
        public String url;
        public ConnectionCallback callback;

        LoadRequest(String url, ConnectionCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

}
