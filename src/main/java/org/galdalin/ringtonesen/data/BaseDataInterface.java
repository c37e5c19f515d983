/*
 * Callbacks a listener gets about a BaseNetworkHandler load: when it starts, when it succeeds with
 * a JSON response, and when it fails with a Volley error.
 */
package org.galdalin.ringtonesen.data;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.ringtonesen.data.network.BaseNetworkHandler;

public interface BaseDataInterface {

	public void didLoadStart(BaseNetworkHandler handler);
	
	public void didLoadSuccess(BaseNetworkHandler handler,JSONObject response);
	
	public void didLoadFail(BaseNetworkHandler handler,VolleyError error);
}
