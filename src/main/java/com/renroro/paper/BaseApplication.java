/*
 * When the process starts, opens the "paper-db" database through DaoMaster.OpenHelper, which
 * creates the tables on first use. It then keeps that one writable database and one Session-scope
 * DaoSession for the whole process.
 */
package com.renroro.paper;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.greendao.DaoMaster;
import com.ixtafen.greendao.DaoSession;

/**
 * Opens the app's database once per process and hands out its greenDAO session.
 */
public class BaseApplication extends Application {

    private SQLiteDatabase database;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper creates the file and calls onCreate the first time it is opened.
        database = new DaoMaster.OpenHelper(this, "paper-db", null).getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
