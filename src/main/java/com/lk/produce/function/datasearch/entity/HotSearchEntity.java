/*
 * Holds one keyword record with id, string timestamps, creator, modifier, type fields, a result
 * and a count as public fields; the ints default to 0.
 */
package com.lk.produce.function.datasearch.entity;

import java.io.Serializable;

public class HotSearchEntity implements Serializable {
    public String modifyTm;
    public int id;
    public String modifier;
    public String createTm;
    public String creator;
    public String keyWord;
    public int fileType;
    public String source;
    public int queryType;
    public int result;
    public int count;
}
