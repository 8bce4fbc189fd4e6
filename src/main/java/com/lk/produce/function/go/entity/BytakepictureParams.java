/*
 * Pairs a File with an int factoryType; either constructor may be used, and the no-argument one
 * leaves file null and factoryType 0 until the setters run.
 */
package com.lk.produce.function.go.entity;

import java.io.File;

public class BytakepictureParams {

    private File file;
    private int factoryType;

    public BytakepictureParams(){

    }

    public int getFactoryType() {
        return factoryType;
    }

    public File getFile() {
        return file;
    }

    public void setFactoryType(int factoryType) {
        this.factoryType = factoryType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public BytakepictureParams(File file,int factoryType){
        this.file=file;
        this.factoryType=factoryType;
    }
}
