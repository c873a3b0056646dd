/*
 * Holds one row of PAPER_SPACE in boxed fields, so every column, including the key and IS_WORK,
 * can round-trip as null. PaperSpaceDao fills it through the setters and reads it back through the
 * getters.
 */
package com.ixtafen.greendao;

/**
 * A space (album) of pictures. Entity mapped to table "PAPER_SPACE".
 */
public class PaperSpaceEntity {

    private Long id;
    private String spaceId;
    private String name;
    /**
     * GalleryPanel.setCustomCover sets this to 0 when it sets coverPath.
     */
    private Integer isWork;
    private String coverPath;
    private String cover;

    public PaperSpaceEntity() {
    }

    /**
     * Takes its arguments in the table's column order, from _id to COVER.
     */
    public PaperSpaceEntity(Long id, String spaceId, String name, Integer isWork, String coverPath, String cover) {
        this.id = id;
        this.spaceId = spaceId;
        this.name = name;
        this.isWork = isWork;
        this.coverPath = coverPath;
        this.cover = cover;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsWork() {
        return isWork;
    }

    public void setIsWork(Integer isWork) {
        this.isWork = isWork;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
