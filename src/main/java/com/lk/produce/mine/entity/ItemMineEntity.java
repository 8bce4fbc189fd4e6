/*
 * Describes one menu entry as an image resource id, a title and a key string. MinePresenter fills
 * the key with identifiers such as amend or exit, or with the permission string that gates the
 * entry.
 */
package com.lk.produce.mine.entity;

public class ItemMineEntity {
    private int img;
    private String title;
    private String permission;

    public ItemMineEntity(int img, String title, String permission) {
        this.img = img;
        this.title = title;
        this.permission = permission;
    }

    public ItemMineEntity() {
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
