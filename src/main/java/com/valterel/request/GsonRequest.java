/*
 * Sends a Volley request whose optional body is a JSON string encoded as UTF-8, and turns the
 * response into T. Headers gathered by addHeader go out with the request. The response text is
 * parsed by Gson on Volley's worker, and the result then reaches the listener through
 * deliverResponse. Parse failures go to the error listener as a ParseError instead.
 */
package com.valterel.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request with an optional JSON body whose response is parsed by Gson into the given type.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Used both to encode the body and as the fallback when the response's Content-Type names no
     * charset.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final Gson gson = new Gson();
    private final Type type;
    private final String jsonBody;
    private final Response.Listener<T> listener;
    /**
     * The headers map is returned as is by getHeaders, so addHeader has to be called before the
     * request is queued.
     */
    private final Map<String, String> headers = new HashMap<>();

    public GsonRequest(int method, String url, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(method, url, null, type, listener, errorListener);
    }

    public GsonRequest(int method, String url, String jsonBody, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.jsonBody = jsonBody;
        this.type = type;
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // With no body (a GET, or the shorter constructor), null is returned and the request
            // goes out without content.
            return jsonBody == null ? null : jsonBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the response's Content-Type header when present, otherwise
            // utf-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            T result = gson.fromJson(json, type);
            // The result is stored with cache metadata from the response headers, so Volley's
            // cache follows the server's caching rules.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // Invalid JSON or an unknown charset reaches the ErrorListener rather than the
            // Listener.
            return Response.error(new ParseError(response));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener may be null, in which case a successful result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
