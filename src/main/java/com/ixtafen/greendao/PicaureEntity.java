/*
 * Holds one row of PICAURE_ENTITY in thirteen fields. Every field is boxed or an array, so each
 * column can come back as null. PicaureEntityDao reads rows in through the setters and binds them
 * out through the getters. The Float fields go through a REAL column, and smallPath goes through a
 * BLOB column.
 */
package com.ixtafen.greendao;

/**
 * A picture of a space. Entity mapped to table "PICAURE_ENTITY".
 */
public class PicaureEntity {

    private Long id;
    private String spaceId;
    private String name;
    private String path;
    private Integer isHaveBg;
    private String text;
    private String bgUrl;
    private Float bgX;
    private Float bgY;
    private Float bgScale;
    private Float bgAlpha;
    private String bgColor;
    /**
     * The getter and setter pass this array itself, so changes made to the returned array change
     * the entity's data.
     */
    private byte[] smallPath;

    public PicaureEntity() {
    }

    /**
     * Arguments follow the property ordinals 0 to 12 of PicaureEntityDao.Properties.
     */
    public PicaureEntity(Long id, String spaceId, String name, String path, Integer isHaveBg, String text, String bgUrl, Float bgX, Float bgY, Float bgScale, Float bgAlpha, String bgColor, byte[] smallPath) {
        this.id = id;
        this.spaceId = spaceId;
        this.name = name;
        this.path = path;
        this.isHaveBg = isHaveBg;
        this.text = text;
        this.bgUrl = bgUrl;
        this.bgX = bgX;
        this.bgY = bgY;
        this.bgScale = bgScale;
        this.bgAlpha = bgAlpha;
        this.bgColor = bgColor;
        this.smallPath = smallPath;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getIsHaveBg() {
        return isHaveBg;
    }

    public void setIsHaveBg(Integer isHaveBg) {
        this.isHaveBg = isHaveBg;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public Float getBgX() {
        return bgX;
    }

    public void setBgX(Float bgX) {
        this.bgX = bgX;
    }

    public Float getBgY() {
        return bgY;
    }

    public void setBgY(Float bgY) {
        this.bgY = bgY;
    }

    public Float getBgScale() {
        return bgScale;
    }

    public void setBgScale(Float bgScale) {
        this.bgScale = bgScale;
    }

    public Float getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(Float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public byte[] getSmallPath() {
        return smallPath;
    }

    public void setSmallPath(byte[] smallPath) {
        this.smallPath = smallPath;
    }
}
