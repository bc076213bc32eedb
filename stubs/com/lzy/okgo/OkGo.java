// Stand-in for the OkGo library: only the members this app calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private static final long CLIENT_WAIT_MS = 5000;
    private OkHttpClient client;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application app) {
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
        notifyAll();
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        long end = System.currentTimeMillis() + CLIENT_WAIT_MS;
        try {
            for (long left = CLIENT_WAIT_MS; client == null && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
