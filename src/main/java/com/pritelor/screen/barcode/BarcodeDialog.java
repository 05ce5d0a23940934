/*
 * Builds an alert dialog that shows a barcode made from the stored QR code string, using the
 * navigation target's width, height and barcode format. The title is the target's display title,
 * or the localized QR instructions when there is no target or the title is empty. A neutral close
 * button dismisses the dialog.
 */
package com.pritelor.screen.barcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigableFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Util;

/**
 * Shows the barcode generated from the attendee qr_code string.
 * It's a dialog with title being the nav.getDisplayTitle() (or the
 * instructions when empty), plus an image that displays the generated barcode.
 */
public class BarcodeDialog extends NavigableFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = "";
    // Created before the target check so the dialog always has a view; with no navigation target
    // it stays an empty image.
    ImageView image = new ImageView(getActivity());
    Nav nav = getNavigationTarget();

    if (nav != null) {
      title = nav.getDisplayTitle();
      int width = nav.getWidth();
      int height = nav.getHeight();
      String content = SyncPrefs.getQrCode();

      BarcodeGenerator barcode = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), content);

      image.setImageBitmap(barcode.toBitmap());
      final int padding = Util.toDimensionPx(5);
      image.setPadding(padding, padding, padding, padding);
    }

    // Covers a null display title, an empty one, and the no-target case where title is still "".
    if (TextUtils.isEmpty(title)) {
      title = LocalizedStrings.getQrAlertInstructions();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setView(image)
        .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface iface, int which) {
            iface.dismiss();
          }
        });

    return builder.create();
  }
}
