/*
 * Groups a file id, a list of label strings and a title as public fields.
 */
package com.lk.produce.function.datasearch.entity;

import java.util.List;

public class LabelEditEvent {
    public int fileId;
    public List<String>labels;
    public String title;
}
