/*
 * Wraps a barcode's text in an immutable value whose toString shows the code.
 */
package com.pritelor.core.barcode;

/**
 * The text of one scanned barcode.
 */
public class BarcodeResult {

    private final String code;

    public BarcodeResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BarcodeResult(" + code + ")";
    }
}
