/*
 * Serializable response with a command class and a list of command entries; Gson reads the list
 * from the JSON key "List", with a capital L.
 */
package com.lk.produce.function.clark.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 指令缓存章节
 */
public class ClarkCommendResp implements Serializable {

    public String command_class;
    @SerializedName("List")
    public List<ListDTO> list;

    /**
     * Integer fields stay null when the JSON omits them, where int fields would read as zero.
     */
    public static class ListDTO implements Serializable {
        public Integer id;
        public Integer msg_type;
        public String command;
        public Integer edit_id;
        public Integer prompt;
        public Integer script_class;
    }
}
