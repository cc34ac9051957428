// Stand-in for VolleyPlus's com.android.volley.request.JsonObjectRequest: the served Volley 1.2.1 JsonObjectRequest.
package com.android.volley.request;

import com.android.volley.Response;
import org.json.JSONObject;

public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
