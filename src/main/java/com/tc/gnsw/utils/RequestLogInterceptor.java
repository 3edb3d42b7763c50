/*
 * OkHttp interceptor that, after each call completes, logs the request's method, URL and body and
 * then the response body, but only when debug logging is enabled for its tag. Reading the response
 * body consumes it, so the body is rebuilt from the read string before the response is returned.
 */
package com.tc.gnsw.utils;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class RequestLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // The call proceeds before the logging check, so logging never changes whether or when the
        // request is sent.
        Response response = chain.proceed(request);

        // When debug is not loggable for this tag, the response is returned untouched and its body
        // unread.
        if (!Log.isLoggable("RequestLogInterceptor", Log.DEBUG)) {
            return response;
        }

        RequestBody requestBody = request.body();

        ResponseBody responseBody = response.body();
        String responseBodyString = responseBody.string();

        String rtnStr = request.method() + ' ' + request.url();

        if (requestBody != null) {
            // Writing the request body into a Buffer copies its bytes so they can be logged as
            // UTF-8 text.
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);
            rtnStr += "?\n" + requestBuffer.readString(UTF8);
        }
        Log.e("RequestLogInterceptor", rtnStr);
        Log.e("RequestLogInterceptor", request.method() + ' ' + request.url() + ' ' + responseBodyString);
        // The original body was consumed above, so hand back a fresh copy
        responseBody = ResponseBody.create(responseBody.contentType(), responseBodyString.getBytes(
                responseBody.contentType() == null ? UTF8 : responseBody.contentType().charset(UTF8)));
        return response.newBuilder().body(responseBody).build();
    }

}
