// Stand-in for the OkGo library (GET request): only the members this app calls.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class GetRequest<T> {
    private final Request.Builder builder;

    public GetRequest(String url) {
        builder = new Request.Builder().url(url).get();
    }

    public GetRequest<T> headers(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }
}
