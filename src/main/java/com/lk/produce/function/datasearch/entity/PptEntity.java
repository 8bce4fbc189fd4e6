/*
 * Holds a read-only result: a total count and one page of entries. Each entry has a code of
 * unfixed type, a numeric file type and a file name.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * qr/queryQrCodes: the QR codes of files waiting to be captured.
 */
public class PptEntity {
    private int total;
    /**
     * Starts as an empty list rather than null.
     */
    private List<ListDTO> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<ListDTO> getList() {
        return list;
    }

    public static class ListDTO {
        private Object code;
        private int fileType;
        private String fileName;

        public Object getCode() {
            return code;
        }

        public int getFileType() {
            return fileType;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
