/*
 * Provides process-wide Volley queues whose HTTP goes through OkHttp, plus a POST request type
 * that wraps all parameters in one JSON form field. The general queue is stopped on creation when
 * a stored user has an empty token. The separate login queue is never stopped, so login calls
 * still run. Both queues are created lazily on first access and reused.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HubRequestQueue {

    private static final String TAG = ".HubRequestQueue";

    private static HubRequestQueue mInstance;
    /**
     * Shared by both queues; only the first getInstance call sets it.
     */
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    private RequestQueue mLoginRequestQueue;

    private HubRequestQueue(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized HubRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HubRequestQueue.class) {
                mInstance = new HubRequestQueue(context);
            }
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(
                    mCtx,
                    new OKHttpStack()
            );
            // Only a user present with a non-null, empty token stops the queue. A null token or no
            // user leaves it running.
            if (null != CurrentUser.getUser()) {
                if ((null != CurrentUser.getUser().getToken()) && (0 == CurrentUser.getUser().getToken().length())) {
                    // 没有token，也就是没有登陆信息，就要退出（停止）request queue了
                    mRequestQueue.stop();
                }
            }
        }
        return mRequestQueue;
    }

    public RequestQueue getLoginRequestQueue() {
        if (mLoginRequestQueue == null) {
            mLoginRequestQueue = Volley.newRequestQueue(
                    mCtx,
                    new OKHttpStack()
            );
        }
        return mLoginRequestQueue;
    }


    /**
     * Routes Volley's HurlStack through OkHttp by opening each connection from a factory over the
     * one client held here.
     */
    class OKHttpStack extends HurlStack {
        private OkHttpClient okHttpClient;

        public OKHttpStack() {
            this(new OkHttpClient());
        }

        public OKHttpStack(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            OkUrlFactory okUrlFactory = new OkUrlFactory(okHttpClient);
            return okUrlFactory.open(url);
        }

    }


    public static class HubStringRequest extends StringRequest {

        private Map<String, Object> mJson = null;
        private String              mUrl  = null;

        public HubStringRequest(String url, Map<String, Object> json, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            mJson = json;
            // Written into the caller's map, so json must be non-null and mutable. Every request
            // carries these device and version fields.
            mJson.put("dev", "1");
            mJson.put("ver", "1.4.0");

            mUrl = url;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Sends everything as a single form field. For example, a map holding uid 7 posts
            // p={"uid":7,"dev":"1","ver":"1.4.0"}, with key order depending on the map.
            String jsonStr = JSON.toJSONString(mJson);

            Map<String, String> params = new HashMap<>();
            params.put("p", jsonStr);

            Log.i(TAG, mUrl);
            Log.i(TAG, String.valueOf(mJson.keySet()));

            return params;
        }

        @Override
        protected void deliverResponse(String response) {
            // Logs the raw body before handing it to the listener.
            Log.i(TAG, response);

            super.deliverResponse(response);
        }
    }


}
