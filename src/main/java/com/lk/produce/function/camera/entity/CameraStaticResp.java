package com.lk.produce.function.camera.entity;

public class CameraStaticResp {
    public int status;
    public String creator;
    /**
     * Object-typed fields take whatever JSON type the server sends.
     */
    public Object modifier;
    public String createTm;
    public Object modifyTm;
    public Long id;
    public String hkId;
    public Object hkType;
    public String imageUrl;
    public String remark;
    public String createDate;
}
