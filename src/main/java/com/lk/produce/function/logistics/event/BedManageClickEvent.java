/*
 * Event object carrying one BedManageEntity in its public entity field.
 */
package com.lk.produce.function.logistics.event;

import com.lk.produce.function.logistics.entity.BedManageEntity;

/**
 * 描述：点击每张床位时间
 */
public class BedManageClickEvent {
    public BedManageEntity entity;
}
