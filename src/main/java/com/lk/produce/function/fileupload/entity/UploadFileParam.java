/*
 * Request holder that pairs one file type with a list of file ids, both set by the constructor.
 */
package com.lk.produce.function.fileupload.entity;

import java.util.List;

public class UploadFileParam {

    public List<Integer> fileIds;
    public Integer type;

    public UploadFileParam(Integer type, List<Integer> fileIds) {
        this.type = type;
        this.fileIds = fileIds;
    }
}
