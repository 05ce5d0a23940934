/*
 * Binds the drawer's two RecyclerViews, the main menu list and the pinned list, to their own
 * DrawerMenuAdapter and shows the lists the presenter computes. The constructor finds both lists
 * inside leftDrawer, builds one NavMenuStyle from the component, and gives it to both adapters,
 * with view holders from the component's factory. showItems and showPinnedItems replace a list's
 * content and bring the selected entry into view.
 */
package com.pritelor.core.menu.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.mvp.MvpView;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

import java.util.List;

public final class NavMenuView implements MvpView {
   private final RecyclerView itemsView;
   private final RecyclerView pinnedView;
   private DrawerMenuAdapter itemsAdapter;
   private DrawerMenuAdapter pinnedAdapter;

   public final void detach() {
   }

   public final void showItems(List<? extends DrawerMenuEntry> items, int selectedPosition) {
      Intrinsics.checkParameterIsNotNull(items, "items");
      // selectedPosition is -1 when the presenter's indexOfSelected finds no entry matching its
      // key.
      this.itemsAdapter.setSelectedPosition(selectedPosition);
      this.itemsAdapter.setItems(items);
      // Scrolls so the selected entry is visible once the new items are set.
      this.itemsView.scrollToPosition(selectedPosition);
   }

   public final void showPinnedItems(List<? extends DrawerMenuEntry> items, int selectedPosition) {
      Intrinsics.checkParameterIsNotNull(items, "items");
      this.pinnedAdapter.setSelectedPosition(selectedPosition);
      this.pinnedAdapter.setItems(items);
      this.pinnedView.scrollToPosition(selectedPosition);
   }

   public NavMenuView(NavigationComponent component, Activity activity, ViewGroup leftDrawer) {
      Intrinsics.checkParameterIsNotNull(component, "component");
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      Intrinsics.checkParameterIsNotNull(leftDrawer, "leftDrawer");
      // Both ids must exist in leftDrawer's layout; the not-null checks fail right away if either
      // is missing.
      View view = leftDrawer.findViewById(R.id.rv_menu_items);
      Intrinsics.checkExpressionValueIsNotNull(view, "leftDrawer.findViewById(R.id.rv_menu_items)");
      this.itemsView = (RecyclerView)view;
      view = leftDrawer.findViewById(R.id.rv_pinned_menu_items);
      Intrinsics.checkExpressionValueIsNotNull(view, "leftDrawer.findViewById(R.id.rv_pinned_menu_items)");
      this.pinnedView = (RecyclerView)view;
      // The activity serves as the Context for the style, layout managers, dividers and background
      // drawable.
      Context context = activity;
      // One style object is shared by both adapters, so both lists use the same colors, sizes and
      // divider.
      NavMenuStyle style = component.createMenuItemView(context);
      this.itemsAdapter = new DrawerMenuAdapter(style, component.getMenuItemViewHolderFactory());
      this.pinnedAdapter = new DrawerMenuAdapter(style, component.getMenuItemViewHolderFactory());
      this.itemsView.setAdapter((RecyclerView.Adapter)this.itemsAdapter);
      LinearLayoutManager itemsManager = new LinearLayoutManager(context);
      // Auto-measure lets each list size itself to its content, so the pinned list takes up only
      // as much room as its entries need.
      itemsManager.setAutoMeasureEnabled(true);
      this.itemsView.setLayoutManager((RecyclerView.LayoutManager)itemsManager);
      this.pinnedView.setAdapter((RecyclerView.Adapter)this.pinnedAdapter);
      LinearLayoutManager pinnedManager = new LinearLayoutManager(context);
      pinnedManager.setAutoMeasureEnabled(true);
      this.pinnedView.setLayoutManager((RecyclerView.LayoutManager)pinnedManager);
      // When the style has no divider, neither list gets an item decoration; otherwise each list
      // gets its own decoration, which draws the same drawable along that list's orientation.
      Drawable divider = style.getDivider();
      if(divider != null) {
         DividerItemDecoration itemsDivider = new DividerItemDecoration(context, itemsManager.getOrientation());
         DividerItemDecoration pinnedDivider = new DividerItemDecoration(context, pinnedManager.getOrientation());
         itemsDivider.setDrawable(divider);
         pinnedDivider.setDrawable(divider);
         this.itemsView.addItemDecoration((RecyclerView.ItemDecoration)itemsDivider);
         this.pinnedView.addItemDecoration((RecyclerView.ItemDecoration)pinnedDivider);
      }

      // Only the pinned list gets this background; the main list keeps the layout's own.
      this.pinnedView.setBackground(ThemeLookup.DrawableBuilder.create(context).withResId(R.color.menudrawer_pinned_bg).getDrawable());
   }
}
