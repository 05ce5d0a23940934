/*
 * Turns a string into a black-and-white bitmap with the ZXing writer. The constructor maps a
 * format name to a ZXing format, and toBitmap encodes the content at the requested size and copies
 * each matrix cell into one pixel. Any exception during encoding is logged, and toBitmap then
 * returns null.
 */
package com.pritelor.screen.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selbero.azimov.util.Logger;

import java.util.Locale;

/**
 * Generates a barcode of the given format from a string into a bitmap image
 */
public class BarcodeGenerator {
  private final int width;
  private final int height;
  private final String content;
  private BarcodeFormat format;

  public BarcodeGenerator(int width, int height, String format, String content) {
    this.width = width;
    this.height = height;
    this.content = content;
    this.format = parseFormat(format);
  }

  private BarcodeFormat parseFormat(String format) {
    if (format != null) {
      // Upper-cases with a fixed locale and drops underscores on both sides, so "qr_code" becomes
      // "QRCODE" and matches QR_CODE, and "Code128" matches CODE_128. A null or unmatched name
      // leaves the format null.
      String nativeFormat = format.toUpperCase(Locale.US).replace("_", "");
      for (BarcodeFormat aFormat : BarcodeFormat.values()) {
        if (aFormat.toString().replace("_", "").equals(nativeFormat)) {
          return aFormat;
        }
      }
    }
    return null;
  }

  public Bitmap toBitmap() {
    Bitmap image = null;

    try {
      MultiFormatWriter writer = new MultiFormatWriter();
      BitMatrix matrix = writer.encode(content, this.format, width, height, null);
      // The bitmap takes the matrix's own size rather than the requested one, so every x, y in the
      // loop below is a valid cell.
      int imageSourceWidth = matrix.getWidth();
      int imageSourceHeight = matrix.getHeight();
      image = Bitmap.createBitmap(imageSourceWidth, imageSourceHeight, Bitmap.Config.ARGB_8888);

      for (int x = 0; x < imageSourceWidth; x++) {
        for (int y = 0; y < imageSourceHeight; y++) {
          image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
      }
    } catch (Exception ex) {
      Logger.error("Barcode", "generateQRCode", ex);
    }

    return image;
  }
}
