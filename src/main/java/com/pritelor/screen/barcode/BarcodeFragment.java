/*
 * Shows the stored QR code string as a barcode image next to the localized QR instructions, in a
 * fragment whose options menu offers a cancel item. onViewCreated looks up the image and text
 * views. onActivityCreated runs after it in the fragment lifecycle and fills those views using the
 * navigation's width, height and barcode format. Cancel goes back through the activity.
 */
package com.pritelor.screen.barcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.SyncPrefs;

/**
 * Shows the barcode generated from the attendee qr_code string.
 * A fragment that displays the barcode together with its instructions text.
 */
public class BarcodeFragment extends BaseFragment {
  private ImageView barcodeView;
  private TextView instructionsView;

  /**
   * getActivity is null while the fragment is not attached, so going back is skipped then.
   */
  private void goBack() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.barcode_fragment, container, false);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears items already in the menu, such as ones added by the activity, so only this screen's
    // items show.
    menu.clear();
    inflater.inflate(R.menu.menu_barcode_viewer, menu);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    barcodeView = view.findViewById(R.id.iv_barcode);
    instructionsView = view.findViewById(R.id.tv_barcode_instructions);
  }

  /**
   * Goes back when the cancel menu item is selected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_item_cancel) {
      goBack();
    }

    // Returns true for every item, including ones other than cancel, so each selection counts as
    // handled.
    return true;
  }

  // Fills in the barcode and the instructions once the views exist
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Nav nav = getNavigation();
    int width = nav.getWidth();
    int height = nav.getHeight();
    String content = SyncPrefs.getQrCode();

    BarcodeGenerator barcode = new BarcodeGenerator(width, height, nav.getBarcodeFormat(), content);

    barcodeView.setImageBitmap(barcode.toBitmap());
    instructionsView.setText(LocalizedStrings.getQrAlertInstructions());
  }
}
