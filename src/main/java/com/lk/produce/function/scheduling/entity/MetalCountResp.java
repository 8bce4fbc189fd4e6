/*
 * Three Integer counts (not started, processing and done); each is null when unset.
 */
package com.lk.produce.function.scheduling.entity;

public class MetalCountResp {
    public Integer notStartCount;
    public Integer processingCount;
    public Integer doneCount;
}
