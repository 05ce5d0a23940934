package com.pritelor.screen;

import androidx.fragment.app.Fragment;

import com.pritelor.core.Component;
import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;

/**
 * Describes a screen: its title, its fragment and its menu entry factory.
 */
public interface ScreenSpec extends Component {
  String getTitle();
  /**
   * Supplies the factory for this screen's drawer menu entry.
   */
  DrawerMenuViewHolderFactory getDestination();
  Fragment getFragment();
}
