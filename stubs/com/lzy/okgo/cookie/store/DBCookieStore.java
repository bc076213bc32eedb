// Stand-in for the OkGo library (database cookie store): only the members this app calls.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {
    private static final String TABLE = "cookie";
    private static final String KEY = "name = ? AND domain = ? AND path = ?";
    private static final String[] COLUMNS =
            {"name", "value", "domain", "path", "expiresAt", "persistent", "hostOnly", "secure", "httpOnly"};
    private final SQLiteOpenHelper helper;

    public DBCookieStore(Context context) {
        helper = new SQLiteOpenHelper(context, "okgo_cookie.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (name TEXT NOT NULL, value TEXT NOT NULL,"
                        + " domain TEXT NOT NULL, path TEXT NOT NULL, expiresAt INTEGER NOT NULL,"
                        + " persistent INTEGER NOT NULL, hostOnly INTEGER NOT NULL, secure INTEGER NOT NULL,"
                        + " httpOnly INTEGER NOT NULL, PRIMARY KEY (name, domain, path))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies) {
            if (c.expiresAt() < now) {
                db.delete(TABLE, KEY, new String[]{c.name(), c.domain(), c.path()});
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("name", c.name());
            values.put("value", c.value());
            values.put("domain", c.domain());
            values.put("path", c.path());
            values.put("expiresAt", c.expiresAt());
            values.put("persistent", c.persistent() ? 1 : 0);
            values.put("hostOnly", c.hostOnly() ? 1 : 0);
            values.put("secure", c.secure() ? 1 : 0);
            values.put("httpOnly", c.httpOnly() ? 1 : 0);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String now = String.valueOf(System.currentTimeMillis());
        db.delete(TABLE, "expiresAt < ?", new String[]{now});
        List<Cookie> result = new ArrayList<>();
        try (Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null)) {
            while (c.moveToNext()) {
                Cookie.Builder b = new Cookie.Builder().name(c.getString(0)).value(c.getString(1)).path(c.getString(3));
                if (c.getInt(6) != 0) {
                    b.hostOnlyDomain(c.getString(2));
                } else {
                    b.domain(c.getString(2));
                }
                if (c.getInt(5) != 0) {
                    b.expiresAt(c.getLong(4));
                }
                if (c.getInt(7) != 0) {
                    b.secure();
                }
                if (c.getInt(8) != 0) {
                    b.httpOnly();
                }
                Cookie cookie = b.build();
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
