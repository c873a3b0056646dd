/*
 * Singleton that keeps an in-memory list of paper spaces and goes through DaoManager for database
 * work on spaces, pictures and images. The list is filled once, when the instance is built, by a
 * raw query over the space table. After that, createSpace is the only method that changes it, by
 * inserting a new space and putting it first. The other methods either search that list or go
 * straight to the DAOs. reset drops the instance, so the next getInstance reloads everything from
 * the database.
 */
package com.renroro.paper.cache;

import android.database.Cursor;

import com.ixtafen.greendao.ImageEntity;
import com.ixtafen.greendao.PaperSpaceDao;
import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.greendao.PicaureEntityDao;

import ixtafen.drawboard.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SpaceCache {

    private static SpaceCache instance;

    /**
     * Runs during construction, so DaoManager must already be able to reach the database when
     * getInstance is first called.
     */
    public ArrayList<PaperSpaceEntity> spaces = loadSpaces();

    public static SpaceCache getInstance(){
        if (instance==null){
            instance = new SpaceCache();
        }
        return instance;
    }

    private ArrayList<PaperSpaceEntity> loadSpaces(){
        Cursor cursor =null;
        // Newest first: descending by id, which is the same order createSpace keeps by adding at
        // index 0.
        String orderBy = PaperSpaceDao.Properties.id.columnName + " COLLATE LOCALIZED DESC";
        cursor = DaoManager.getInstance().getDatabase().query(DaoManager.getInstance().getPaperSpaceDao().getTablename(),
                DaoManager.getInstance().getPaperSpaceDao().getAllColumns(), null, null, null, null, orderBy);

        String spaceId = "";
        Integer isWork = 0;
        String name = "";
        String cover = "";
        ArrayList<PaperSpaceEntity> result = new ArrayList<>();
        while (cursor.moveToNext()){
            // The row id is read as an int and widened to Long for the entity constructor.
            Long id = (long) cursor.getInt(cursor.getColumnIndex("_id"));
            spaceId = cursor.getString(cursor.getColumnIndex("SPACEID"));
            name = cursor.getString(cursor.getColumnIndex("NAME"));
            isWork = cursor.getInt(cursor.getColumnIndex("IS_WORK"));
            String path = cursor.getString(cursor.getColumnIndex("COVER_PATH"));
            cover = cursor.getString(cursor.getColumnIndex("COVER"));
            PaperSpaceEntity space = new PaperSpaceEntity(id, spaceId, name, isWork, path, cover);
            result.add(space);
        }
        cursor.close();
        return result;
    }

    public List<PicaureEntity> queryPictures(String spaceId){
            List<PicaureEntity> pics = DaoManager.getInstance().getPictureEntityDao().queryBuilder()

                    .where(PicaureEntityDao.Properties.spaceId.eq(spaceId))
                    .orderAsc(PicaureEntityDao.Properties.id)
                    .build()

                    .list();
        return pics;
    }

    /**
     * Linear scan that returns the first space whose id equals spaceId, or null when none matches.
     */
    public PaperSpaceEntity findSpace(String spaceId){
        for (int i=0;i<spaces.size();i++){
            if (spaces.get(i).getSpaceId().equals(spaceId))return spaces.get(i);
        }
        return null;
    }

    public PicaureEntity getPicture(long id) {
        return DaoManager.getInstance().getPictureEntityDao().load(id);
    }

    public ImageEntity getImage(long id) {
        return DaoManager.getInstance().getImageEntityDao().load(id);
    }

    public PaperSpaceEntity createSpace(String name){
        // A null id lets the DAO assign one on insert. The cover key is "cover1" to "cover15": for
        // example, a random 0.5 gives 7.5, which becomes 7, plus one, so "cover8".
        PaperSpaceEntity ps = new PaperSpaceEntity( null,  UUID.randomUUID().toString(),  name,  0,  null,  "cover"+((int)(Math.random()*15)+1));

        DaoManager.getInstance().getPaperSpaceDao().insert(ps);
        Log2.log("Inserted new note, ID: " + ps.getId());
        spaces.add(0, ps);
        return ps;
    }

    public void updateSpace(PaperSpaceEntity space) {
        // Writes only to the database; cache entries reflect the change only when the caller
        // passes the same object it got from findSpace.
        DaoManager.getInstance().getPaperSpaceDao().update( space);
    }

    public void reset(){
        // Clears only the static reference; lists already held by callers stay as they are.
        instance = null;
    }
}
