/*
 * Builds the drawer's two menu lists from navigation sections and pushes them to a NavMenuView.
 * subscribe() takes the navigation use case from the NavigationComponent held by ProductBase,
 * keeps only the latest NavigationSections under backpressure, and maps each one to its stream of
 * section groups. For each such stream it starts two subscriptions: one keeps unpinned sections
 * and puts a section entry before each section's items, the other keeps pinned sections without
 * entries. Each branch collects its entries with toList and, on the main thread, hands them to the
 * view along with the position of the entry whose Nav equals selectedKey. Every subscription goes
 * into one CompositeDisposable that detach() clears, and errors are only logged.
 */
package com.pritelor.core.menu.drawer;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.menu.drawer.model.DrawerMenuEntry;
import com.pritelor.core.menu.drawer.model.DrawerMenuItem;
import com.pritelor.core.navigation.menu.NavMenuItem;
import com.pritelor.core.navigation.menu.NavMenuSection;
import com.pritelor.core.navigation.menu.NavigationSections;
import com.pritelor.core.presenter.WeakViewPresenter;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.navigation.Nav;

import java.util.List;

public final class NavMenuItemPresenter extends WeakViewPresenter<NavMenuView> {
   /**
    * Supplies the menu item view factory that turns each NavMenuItem and NavMenuSection into a
    * DrawerMenuEntry.
    */
   private final NavigationComponent component;
   /**
    * Compared with Intrinsics.areEqual, so it is null-safe: a null key matches entries whose
    * getNav() returns null.
    */
   private final Nav selectedKey;
   private final String TAG = "NavMenuItemPresenter";
   /**
    * Holds both the outer subscription and every inner one; clear() disposes them but leaves the
    * container usable, so subscribe() can run again after detach().
    */
   private final CompositeDisposable disposables = new CompositeDisposable();

   /**
    * Counts every entry, including ones that are not DrawerMenuItem, so the result lines up with
    * adapter positions: for [section, A, B] with B selected it returns 2. The first match wins,
    * and an empty list or no match gives -1.
    */
   private final int indexOfSelected(List<? extends DrawerMenuEntry> items) {
      int size = items.size();

      for(int index = 0; index < size; ++index) {
         DrawerMenuEntry entry = items.get(index);
         if(entry instanceof DrawerMenuItem && Intrinsics.areEqual(((DrawerMenuItem)entry).getNav(), this.selectedKey)) {
            return index;
         }
      }

      return -1;
   }

   private final void renderItems(List<? extends DrawerMenuEntry> items) {
      // The view may be gone by the time a list arrives; then the list is dropped, not kept for a
      // later attach.
      NavMenuView view = (NavMenuView)this.getView();
      if(view != null) {
         view.showItems(items, this.indexOfSelected(items));
      }

   }

   private final void renderPinnedItems(List<? extends DrawerMenuEntry> items) {
      NavMenuView view = (NavMenuView)this.getView();
      if(view != null) {
         view.showPinnedItems(items, this.indexOfSelected(items));
      }

   }

   /**
    * Each group emits inner Flowables of items; concatMap subscribes to them one at a time in
    * order, so an inner stream that never completes holds back all later items and the toList that
    * waits on them.
    */
   private final Flowable<DrawerMenuEntry> buildMenuItems(GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> group) {
      Flowable<DrawerMenuEntry> menuItems = group.concatMap(new Function<Flowable<NavMenuItem>, Flowable<NavMenuItem>>() {
         @Override
         public final Flowable<NavMenuItem> apply(Flowable<NavMenuItem> items) {
            Intrinsics.checkParameterIsNotNull(items, "items");
            return items;
         }
      }).map(new Function<NavMenuItem, DrawerMenuEntry>() {
         @Override
         public final DrawerMenuEntry apply(NavMenuItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            return NavMenuItemPresenter.this.component.getMenuItemViewFactory().toMenuItem(item);
         }
      });
      Intrinsics.checkExpressionValueIsNotNull(menuItems, "group.concatMap { items \u2026actory.toMenuItem(item) }");
      return menuItems;
   }

   // Unpinned sections fill the main list, each led by its section entry; pinned sections fill the pinned list.
   public final void subscribe() {
      // cache() shares one upstream subscription and replays earlier NavigationSections to later
      // subscribers.
      Flowable sectionUpdates = ProductBase.getInstance().getComponent(NavigationComponent.class).getNavigationUseCase().toFlowable(BackpressureStrategy.LATEST).map(new Function<NavigationSections, Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>>>() {
         @Override
         public final Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> apply(NavigationSections it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it.observeSections();
         }
      }).cache();
      // The outer consumer runs on the main thread, and from there it starts both inner chains for
      // each new sections stream.
      this.disposables.add(sectionUpdates.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Flowable>() {
         @Override
         public final void accept(Flowable sections) {
            // Both branches subscribe separately to the same sections stream, and their filters
            // split it: a group with a pinned section goes only to the pinned branch, while every
            // other group, including one with a null key, goes only to this one.
            disposables.add(sections.filter(new Predicate<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>>() {
               @Override
               public final boolean test(GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> group) {
                  // Ends true when the key is null or not pinned, and false only for a pinned
                  // section.
                  boolean result = true;
                  Intrinsics.checkParameterIsNotNull(group, "group");
                  NavMenuSection section = (NavMenuSection)group.getKey();
                  boolean unpinned;
                  if(section != null) {
                     if(!section.isPinned()) {
                        unpinned = result;
                     } else {
                        unpinned = false;
                     }
                  } else {
                     unpinned = true;
                  }

                  if(!unpinned) {
                     result = false;
                  }

                  return result;
               }
            }).concatMap(new Function<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>, Flowable<DrawerMenuEntry>>() {
               @Override
               public final Flowable<DrawerMenuEntry> apply(GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> group) {
                  Intrinsics.checkParameterIsNotNull(group, "group");
                  NavMenuSection section = (NavMenuSection)group.getKey();
                  Flowable<DrawerMenuEntry> result;
                  if(section != null) {
                     // Section S with items a and b gives [entry for S, a, b].
                     Flowable<DrawerMenuEntry> withHeader = NavMenuItemPresenter.this.buildMenuItems(group).startWith(NavMenuItemPresenter.this.component.getMenuItemViewFactory().createMenuSection(section));
                     if(withHeader != null) {
                        result = withHeader;
                        return result;
                     }
                  }

                  // A null key passes the filter above but yields no entries, so such a group adds
                  // nothing to the list.
                  result = Flowable.empty();
                  Intrinsics.checkExpressionValueIsNotNull(result, "Flowable.empty()");
                  return result;
               }
            }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DrawerMenuEntry>>() {
               @Override
               public final void accept(List<DrawerMenuEntry> it) {
                  NavMenuItemPresenter presenter = NavMenuItemPresenter.this;
                  Intrinsics.checkExpressionValueIsNotNull(it, "it");
                  presenter.renderItems(it);
               }
            }, new Consumer<Throwable>() {
               @Override
               public final void accept(Throwable it) {
                  // On error the list is not sent, so the view keeps whatever it showed last.
                  Logger.logDebug(NavMenuItemPresenter.this.TAG, it.getMessage());
               }
            }));
            disposables.add(sections.filter(new Predicate<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>>() {
               @Override
               public final boolean test(GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> group) {
                  Intrinsics.checkParameterIsNotNull(group, "group");
                  NavMenuSection section = (NavMenuSection)group.getKey();
                  // A null key counts as not pinned, so such a group goes to the other branch.
                  return section != null?section.isPinned():false;
               }
            }).concatMap(new Function<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>, Flowable<DrawerMenuEntry>>() {
               @Override
               public final Flowable<DrawerMenuEntry> apply(GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>> group) {
                  Intrinsics.checkParameterIsNotNull(group, "group");
                  // Pinned sections add only their items, with no section entry in front.
                  return NavMenuItemPresenter.this.buildMenuItems(group);
               }
            }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DrawerMenuEntry>>() {
               @Override
               public final void accept(List<DrawerMenuEntry> it) {
                  NavMenuItemPresenter presenter = NavMenuItemPresenter.this;
                  Intrinsics.checkExpressionValueIsNotNull(it, "it");
                  presenter.renderPinnedItems(it);
               }
            }, new Consumer<Throwable>() {
               @Override
               public final void accept(Throwable it) {
                  Logger.logDebug(NavMenuItemPresenter.this.TAG, it.getMessage());
               }
            }));
         }
      }, new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable error) {
            Logger.logDebug(NavMenuItemPresenter.this.TAG, error.getMessage());
         }
      }));
   }

   @Override
   public void detach() {
      super.detach();
      // Disposing here stops any pending list from reaching the view after it is detached.
      this.disposables.clear();
   }

   public NavMenuItemPresenter(NavigationComponent component, Nav selectedKey) {
      // Only component is checked, so selectedKey may be null; then no entry is selected unless
      // one has a null Nav.
      Intrinsics.checkParameterIsNotNull(component, "component");
      this.component = component;
      this.selectedKey = selectedKey;
   }
}
