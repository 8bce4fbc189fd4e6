package com.lk.produce.update.entity;

import java.io.Serializable;

/**
 * The release record of appVersion/selectAppVersion, also stored as json under the "internal_update" config.
 */
public class UpdateVersion implements Serializable {

    public String version;

    /** 0: no update, 1: optional, 2: mandatory */
    public Integer updateId;

    public String dowloadUrl;

    public String content;

    /** bsdiff patch from the version in patchLimitVersion to this one */
    public String patchUrl;

    public String patchLimitVersion;

    public boolean localEnablePatch;

    /** json map, e.g. softUpdateInterval */
    public String versionConfig;
}
