/*
 * Lists the zxing formats for the two scan modes: nine one-dimensional barcode formats, or QR
 * alone. Each call returns a new set, which DecodeThread merges into its hint according to its
 * mode bits.
 */
package com.zalmevik.hiphone.webappbase.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/** The code formats the scanner looks for. */
public class DecodeFormatManager {
    public static Collection<BarcodeFormat> getBarCodeFormats() {
        return EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    }

    public static Collection<BarcodeFormat> getQrCodeFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }
}
