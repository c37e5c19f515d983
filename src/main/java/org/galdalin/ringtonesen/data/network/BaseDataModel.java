/*
 * Base for the data models: each one holds a single network handler, and all of them add their
 * requests to one request queue. That queue is taken lazily from the queue manager and kept in a
 * static field. Subclasses call cancel before each load so the handler's previous request is
 * stopped.
 */
package org.galdalin.ringtonesen.data.network;

import com.android.volley.RequestQueue;

import org.galdalin.ringtonesen.manager.VolleyRequestQueueManager;

/**
 * 所有DataModel的基类
 */
public class BaseDataModel {
    private static RequestQueue requestQueue;
    protected BaseNetworkHandler dataHandler;
    protected static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyRequestQueueManager.getInstance().getListRequestQueue();
        }
        return requestQueue;
    }

    /**
     * Cancel the pending request, if any.
     */
    public void cancel() {
        try {
            if (this.dataHandler != null) {
                this.dataHandler.cancel();
            }
            if (requestQueue != null) {
                requestQueue.cancelAll(new Object());
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void finalize() throws Throwable {
        // On garbage collection, any request the handler still holds is cancelled and the handler
        // dropped before the superclass finalizer runs.
        try {
            this.cancel();
            this.dataHandler = null;
        } finally {
            super.finalize();
        }
    }
}
