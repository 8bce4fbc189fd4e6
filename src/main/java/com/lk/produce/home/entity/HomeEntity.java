/*
 * Serializable section holder: a HomeEntityEnum type, a title and its list of ItemHomeEntity
 * entries.
 */
package com.lk.produce.home.entity;

import java.io.Serializable;
import java.util.List;

public class HomeEntity implements Serializable {

    public HomeEntityEnum type;

    public String title;

    public List<ItemHomeEntity> datas;
}
