/*
 * Volley POST request whose form body is the fields passed at construction plus a "ratetext" entry
 * from Config. The raw response bytes become a String, which is handed to the response listener on
 * delivery. Errors go to the given error listener, or to an empty one with the second constructor.
 */
package com.valretia.chatjim.connect_to_server;

import android.content.Context;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valretia.chatjim.Config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RequestItem<T> extends Request<String> {
	/**
	 * Kept in the order given. getParams copies them into a map, so a later pair with the same key
	 * overwrites an earlier one.
	 */
	LinkedList<Pair<String, String> > params = new LinkedList<Pair<String, String> >();
	Response.Listener<String> listener;
	byte[] iv, key, test;
	private Context mCtx;
	
	public RequestItem(Context context,String url, Response.Listener<String> responseListener, 
			Response.ErrorListener errorListener, Pair<String, String>... fields)
	{
		super(Request.Method.POST, url, errorListener);
		this.listener = responseListener;
		for(Pair<String, String> p : fields)
			params.add(p);
		this.mCtx = context;
	}
	
	/**
	 * With this constructor a failed request reports to nobody; the listener hears only successes.
	 */
	public RequestItem(Context context,String url, Response.Listener<String> responseListener, 
			Pair<String, String>... fields)
	{
		super(Request.Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		this.listener = responseListener;
		for(Pair<String, String> p : fields)
			params.add(p);
		this.mCtx = context;
	}
	
	/**
	 * Whole seconds since the epoch; integer division drops the remainder, so 1999 ms gives 1.
	 */
	private long getCurrentTime() {
		return System.currentTimeMillis()/1000L;
	}
	
	@Override
	public Map<String, String> getHeaders()  throws AuthFailureError {
	    // A fresh HashMap holding super's headers gives a map that entries can be added to.
	    Map<String,String> headers = new HashMap<String, String>();

	    headers.putAll(super.getHeaders());
	    return headers;
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		// Decodes with the platform default charset, not any charset in the response headers. The
		// cache entry is built from the response headers so the disk cache can store it.
		return Response.success(new String(response.data),HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	protected void deliverResponse(String response)
	{
		// Volley calls this on the main thread after parseNetworkResponse succeeds.
		listener.onResponse(response);
	}
	
	@Override
	protected Map<String, String> getParams()
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
		for(Pair<String,String> i : params)
		{
			map.put(i.first, i.second);
		}
		
		// Added after the caller's fields, so it replaces any caller field named "ratetext".
		map.put("ratetext", Config.loadRateText(mCtx));
		}
		catch(Exception ex)
		{
			// Any exception, for example from loadRateText, is only printed, and the map built so
			// far is still sent.
			ex.printStackTrace();
		}
		
		return map;
	}
}
