/*
 * Describes one file entry with remote, local and transformed URLs, its type and version, and
 * audit fields.
 */
package com.lk.produce.function.searchnew.entity;

import java.io.Serializable;

public class FilesDTO implements Serializable {

    public Integer archiveCenterId;
    public String createTm;
    public String creator;
    public Integer encryped;
    public Integer fileType;
    public String fileUrl;
    public Integer id;
    public String localUrl;
    public String modifier;
    public String modifyTm;
    public String name;
    public String version;

    public String transformUrl;

    /**
     * A primitive flag, so it starts false on each new instance.
     */
    public boolean isLocalSelected;

}
