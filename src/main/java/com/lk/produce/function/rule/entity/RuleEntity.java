/*
 * Plain holder for one rule entry with title, content, sort and url fields, plus an isFake flag.
 */
package com.lk.produce.function.rule.entity;

public class RuleEntity {

    public RuleEntity(){}

    /**
     * Sets only isFake; every other field keeps its default, which is null for the object fields.
     */
    public RuleEntity(boolean isFake){
        this.isFake = isFake;
    }

    public boolean isFake;

    public String creator;
    public String createTm;
    public String modifier;
    public String modifyTm;
    public Integer id;
    public String title;
    public String content;
    public Integer sort;
    public String url;
}
