/*
 * Plain holder for one entry of HomeEntity.datas: a name, an int picture and a permission string
 * behind accessors, plus public type, desc, badge count and an untyped extra.
 */
package com.lk.produce.home.entity;

public class ItemHomeEntity {

    public HomeEntityEnum type;

    private String name ;

    public String desc;

    private int pic ;

    private String permission;

    /** 消息未读数 */
    public Integer badgeCount;

    /**
     * Untyped payload, so readers must check its runtime type before casting.
     */
    public Object extra;

    /**
     * Leaves every field at its default: references null, pic 0.
     */
    public ItemHomeEntity() {
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public int getPic() {
        return pic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    /**
     * Leaves type, desc, badgeCount and extra at null; the three constructors differ only in which
     * of type and desc they also set.
     */
    public ItemHomeEntity(String name, int pic, String permission) {
        this.name = name;
        this.pic = pic;
        this.permission = permission;
    }

    public ItemHomeEntity(String name, int pic, String permission, HomeEntityEnum type) {
        this.name = name;
        this.pic = pic;
        this.permission = permission;
        this.type = type;
    }

    public ItemHomeEntity(String name, String desc, int pic, String permission, HomeEntityEnum type) {
        this.name = name;
        this.desc = desc;
        this.pic = pic;
        this.permission = permission;
        this.type = type;
    }
}
