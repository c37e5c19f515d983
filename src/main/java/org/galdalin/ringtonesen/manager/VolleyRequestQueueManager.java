/*
 * Holds two separate Volley request queues, one for list requests and one for other requests, both
 * built on the application context the first time getInstance runs. Both queues are assigned
 * before the instance is published to the volatile field, so callers never receive an instance
 * whose queues are still null.
 */
package org.galdalin.ringtonesen.manager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.galdalin.ringtonesen.RingtonesBoxApplication;

public class VolleyRequestQueueManager {
    private static volatile VolleyRequestQueueManager instance;
    private RequestQueue listRequestQueue;
    private RequestQueue otherRequestQueue;

    private VolleyRequestQueueManager() {
    }

    public static VolleyRequestQueueManager getInstance() {
        if (instance == null) {
            synchronized (AWShareCenter.class) {
                if (instance == null) {
                    VolleyRequestQueueManager manager = new VolleyRequestQueueManager();
                    manager.listRequestQueue = Volley.newRequestQueue( RingtonesBoxApplication.getInstance());
                    manager.otherRequestQueue = Volley.newRequestQueue( RingtonesBoxApplication.getInstance());
                    instance = manager;

                }
            }
        }
        return instance;
    }

    public RequestQueue getListRequestQueue() {
        return listRequestQueue;
    }

    public RequestQueue getOtherRequestQueue() {
        return otherRequestQueue;
    }
}
