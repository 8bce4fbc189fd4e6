/*
 * Plain holder for an id, a user id, a name and a path.
 */
package com.lk.produce.core.umeng.push;

public class PushItem {
    public Integer id;
    public Integer userId;
    public String name;
    public String path;

}
