/*
 * Two public string fields with capitalised names and no accessors; both start null.
 */
package com.lk.produce.function.datasearch.entity;

public class PdfTransformEntity {
    public String  FileDelUrl;
    public String  FileUrl;
}
