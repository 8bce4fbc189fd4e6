/*
 * Plain record for one uploaded file, with its ids, type, suffix, storage path, status flags,
 * audit names and times, a selection flag and an update count.
 */
package com.lk.produce.function.fileupload.entity;

public class FileUploadEntity {
    public Integer id;

    public Integer fileId;

    public Integer type;

    public String modifier;

    public String suffix;

    public String creator;

    public String filePath;

    public Integer esStatus;

    public String modifyTm;

    public String createTm;

    public Integer status;

    public boolean isSelect;
    public Integer updateCount;

}
