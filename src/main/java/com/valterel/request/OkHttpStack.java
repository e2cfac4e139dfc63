/*
 * Lets Volley send its requests through OkHttp. Each call copies the Volley request's URL,
 * headers, method, body and timeout into an OkHttp request and runs it synchronously on the
 * calling thread. The OkHttp response's status line, body stream and headers are then wrapped in
 * the Apache HttpResponse classes that Volley's HttpStack interface returns. Only GET, POST and
 * PATCH are supported. Any other method throws.
 */
package com.valterel.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The Volley HttpStack that sends requests through OkHttp.
 */
public class OkHttpStack implements HttpStack {

    /**
     * One client for all requests. newBuilder derives per-request clients that share its
     * connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The request's own timeout is applied to connect, read and write alike. For example, 2500
        // ms allows up to 2500 ms for each phase.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        addHeaders(builder, request.getHeaders());
        // Added after the request's own headers, and builder.header replaces a header of the same
        // name, so additionalHeaders win on a clash.
        addHeaders(builder, additionalHeaders);
        setMethodAndBody(builder, request);

        // execute blocks until the response headers arrive. Network failures surface as
        // IOException for Volley to handle.
        Response okResponse = requestClient.newCall(builder.build()).execute();

        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                protocolVersion(okResponse.protocol()), okResponse.code(), okResponse.message()));

        ResponseBody body = okResponse.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The body is not read here. Volley reads the stream from the entity afterwards.
        // contentLength is -1 when the server sends no length.
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        // header returns null when the response has no Content-Encoding.
        entity.setContentEncoding(okResponse.header("Content-Encoding"));
        if (body.contentType() != null) {
            entity.setContentType(body.contentType().toString());
        }
        response.setEntity(entity);

        // Header values are copied one by one, so a header that repeats keeps every value.
        Headers headers = okResponse.headers();
        for (int i = 0; i < headers.size(); i++) {
            response.addHeader(new BasicHeader(headers.name(i), headers.value(i)));
        }
        return response;
    }

    // A header without a value (such as a missing token) is left out.
    private static void addHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    // The app sends GET, POST and PATCH.
    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        // Volley's method constants are ints, so this switches on them. PUT, DELETE, HEAD and the
        // rest fall to the default.
        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    // OkHttp needs a body for POST and PATCH, so a request without one sends an empty body.
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()),
                body == null ? new byte[0] : body);
    }

    private static ProtocolVersion protocolVersion(Protocol protocol) {
        // Anything that is not HTTP/1.x, such as HTTP/2, is reported as version 2.0.
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            default:
                return new ProtocolVersion("HTTP", 2, 0);
        }
    }
}
