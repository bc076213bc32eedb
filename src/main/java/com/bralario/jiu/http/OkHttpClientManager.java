package com.bralario.jiu.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bralario.jiu.base.MyApplication;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {

    public static OkHttpClient createOkhttp(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpsUtils.SSLParams sslParams = null;
        try {
            // If the asset can't be opened, sslParams stays null and the platform's default trust
            // is used (see the null check below).
            sslParams = HttpsUtils.getSslSocketFactory(context.getAssets().open("instagram2.cer"));
        } catch (IOException e) {
            // certificate not available: keep the platform's default trust
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // BODY logs full request and response bodies, so only a debuggable build logs anything.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loggingInterceptor.setPrintLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);

        // Connect waits up to 30 s, while read/write allow 30000 s. NO_PROXY ignores system proxy
        // settings. Cookies persist in a database, so they survive restarts.
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30000, TimeUnit.SECONDS)
                .writeTimeout(30000, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJarImpl(new DBCookieStore(MyApplication.Companion.getApplication())));
        if (sslParams != null) {
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }
        return builder.build();
    }
}
