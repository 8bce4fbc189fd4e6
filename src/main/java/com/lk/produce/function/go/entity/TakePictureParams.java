/*
 * Carries an image in two string fields, plus an optional id, a district and a factory type.
 */
package com.lk.produce.function.go.entity;

public class TakePictureParams {

    public Integer id;
    public String district;
    public int factoryType;
    public String imageBase64;
    public String imageBytes;

}
