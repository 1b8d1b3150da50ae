/*
 * Singleton that owns one Volley RequestQueue with a single network thread and a 2 MiB disk cache.
 * Each getInstance call wraps a link, form fields and a ResponseResult into a RequestItem and
 * queues it, so network requests run one at a time. The queue is built and started on first use.
 * Success text goes to onServerResponse, and any Volley error becomes onServerError.
 */
package com.valretia.chatjim.connect_to_server;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.util.LinkedList;

public class ServerRequest {
	
	/**
	 * One network dispatcher thread, so queued requests never hit the network in parallel.
	 */
	static final int MAX_SERIAL_THREAD_POOL_SIZE = 1;
	/**
	 * 1024*1024*2 = 2,097,152 bytes of on-disk cache.
	 */
	static final int MAX_CACHE_SIZE = 1024*1024*2;
	
	private static int counter = 0;
	String data = "";
	boolean excHappen = false;
	String link = "";
	StringBuilder sb;
	byte[] iv, key, test;
	String encryptedRequest;
	LinkedList<Pair<String, String> > params = null;
	/**
	 * Holds the application context, not the Activity; set by the constructor and passed to every
	 * RequestItem.
	 */
	private static Context mCtx;
	private RequestQueue mRequestQueue;
	private static ServerRequest instance;
	
	/**
	 * Callbacks for one request. onServerError gets no detail about the failure.
	 */
	public interface ResponseResult
	{
		void onServerResponse(String result);
		void onServerError();
	}
	
	public void execute()
	{
		
	}
	
	
	private ServerRequest(Context context)
	{
		mCtx = context;
		
	}
	
	/**
	 * Not a plain getter: every call queues one new POST to link. It is synchronized so that
	 * concurrent first calls cannot create two instances.
	 */
	public static synchronized ServerRequest getInstance(Activity context,
			final String link, final ResponseResult res, 
			Pair<String, String> ... fields)
	{
		// Only the first call builds the instance; later Activities reuse it.
		if(instance == null)
			instance = new ServerRequest(context.getApplicationContext());
		
		instance.addToRequestQueue(
				new RequestItem<String>(mCtx, link,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								res.onServerResponse(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								res.onServerError();
							}
						} , 
						fields)
		);
		
		return instance;
	}
	
	@SuppressWarnings("deprecation")
	private static Network getNetwork()
	{
		HttpStack stack;
        // GINGERBREAD is API 9. From there HurlStack (HttpURLConnection) is used; below it,
        // AndroidHttpClient is wrapped instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack();
        }
        else{
        	
            stack = new HttpClientStack(AndroidHttpClient.newInstance("volley/0"));
        }
        return new BasicNetwork(stack);
	}
	
    private static RequestQueue prepareSerialRequestQueue(Context ctx)
    {
        // Cache files live under the app's cache directory.
        DiskBasedCache cache = new DiskBasedCache(ctx.getCacheDir(), MAX_CACHE_SIZE);
        Network network = getNetwork();
        RequestQueue serialQueue = new RequestQueue(cache, network, MAX_SERIAL_THREAD_POOL_SIZE);
        return serialQueue;
    }
    
    /**
     * Built lazily, so no threads start until the first request; later calls return the same
     * queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = prepareSerialRequestQueue(mCtx);
            // start() launches the cache and network dispatcher threads. Without it, added
            // requests would sit in the queue and never run.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }
    
    public <T> void addToRequestQueue(Request<T> req) {
        // A request with no answer within Volley's default timeout fails, so the single network
        // thread moves on. Max retries of -1 makes the first failure final, so no retry is sent.
        final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
        		DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );
        req.setRetryPolicy(retryPolicy);
        getRequestQueue().add(req);
    }
}
