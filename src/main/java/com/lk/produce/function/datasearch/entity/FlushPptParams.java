package com.lk.produce.function.datasearch.entity;

/**
 * qr/flushQrCode: the QR code to refresh.
 */
public class FlushPptParams {
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
