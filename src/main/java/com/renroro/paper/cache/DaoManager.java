/*
 * Lazily created singleton that hands out greenDAO DAOs and the SQLite database by casting the
 * stored context's application context to BaseApplication and asking it for its session or
 * database. The context must be set before the DAO getters run, either by setContext or by an
 * earlier getDatabase call, because the DAO getters read the field with no fallback.
 */
package com.renroro.paper.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.greendao.ImageEntityDao;
import com.ixtafen.greendao.PaperSpaceDao;
import com.ixtafen.greendao.PicaureEntityDao;
import com.k3d.engine.Engine;
import com.renroro.paper.BaseApplication;

import ixtafen.drawboard.AppState;

public class DaoManager {

    private static DaoManager instance = null;

    Context context;

    public static DaoManager getInstance(){
        if (instance==null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public PaperSpaceDao getPaperSpaceDao(){
        return ((BaseApplication)context.getApplicationContext()).getDaoSession().getPaperSpaceDao();
    }

    public PicaureEntityDao getPictureEntityDao(){
        return ((BaseApplication)context.getApplicationContext()).getDaoSession().getPicaureEntityDao();
    }

    public ImageEntityDao getImageEntityDao(){
        return ((BaseApplication)context.getApplicationContext()).getDaoSession().getImageEntityDao();
    }

    public SQLiteDatabase getDatabase(){
        // Falls back to any context that is already available
        if (context==null)context=AppState.context;
        // Tried only after AppState.context is also null, so a context passed to setContext always
        // wins over both fallbacks.
        if (context==null)context=Engine.getContext();
        return ((BaseApplication)context.getApplicationContext()).getDatabase();
    }
}
