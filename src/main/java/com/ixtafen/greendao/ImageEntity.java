package com.ixtafen.greendao;

/**
 * An image file used as a picture's page. Entity mapped to table "IMAGE_ENTITY".
 */
public class ImageEntity {

    private Long id;
    private String path;

    public ImageEntity() {
    }

    public ImageEntity(Long id, String path) {
        this.id = id;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
