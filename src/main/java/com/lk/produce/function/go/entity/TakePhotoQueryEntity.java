/*
 * Plain data holder that pairs a code string with a district string.
 */
package com.lk.produce.function.go.entity;

public class TakePhotoQueryEntity {
    public String code;
    public String district;
}
