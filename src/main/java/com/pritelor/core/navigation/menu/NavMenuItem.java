/*
 * Holds one navigation menu entry as an immutable value: id, icon, title, link Uri, options string
 * and index. equals, hashCode and toString cover all six fields, so two items built apart are
 * equal and hash alike when every field matches. The presenter turns these items into drawer
 * entries through the component's menu item view factory.
 */
package com.pritelor.core.navigation.menu;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class NavMenuItem {
   private final int id;
   private final String icon;
   private final String title;
   private final Uri uri;
   private final String options;
   private final int index;

   public final int getId() {
      return this.id;
   }

   public final String getIcon() {
      return this.icon;
   }

   public final String getTitle() {
      return this.title;
   }

   public final Uri getUri() {
      return this.uri;
   }

   public final String getOptions() {
      return this.options;
   }

   public final int getIndex() {
      return this.index;
   }

   public NavMenuItem(int id, String icon, String title, Uri uri, String options, int index) {
      // The four reference fields must be non-null; id and index accept any int, including
      // negatives.
      Intrinsics.checkParameterIsNotNull(icon, "icon");
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(uri, "uri");
      Intrinsics.checkParameterIsNotNull(options, "options");
      this.id = id;
      this.icon = icon;
      this.title = title;
      this.uri = uri;
      this.options = options;
      this.index = index;
   }

   @Override
   public boolean equals(Object other) {
      boolean same = true;
      boolean result;
      if(this != other) {
         label56: {
            result = false;
            if(other instanceof NavMenuItem) {
               NavMenuItem item = (NavMenuItem)other;
               boolean matches;
               if(this.id == item.id) {
                  matches = true;
               } else {
                  matches = false;
               }

               // The Uri is compared with its own equals, and the strings by content; the index is
               // checked last.
               if(matches && Intrinsics.areEqual(this.icon, item.icon) && Intrinsics.areEqual(this.title, item.title) && Intrinsics.areEqual(this.uri, item.uri) && Intrinsics.areEqual(this.options, item.options)) {
                  if(this.index == item.index) {
                     matches = same;
                  } else {
                     matches = false;
                  }

                  if(matches) {
                     // Leaving the labeled block reaches the shared true return; every mismatch
                     // falls through to return false.
                     break label56;
                  }
               }
            }

            return result;
         }
      }

      result = true;
      return result;
   }

   @Override
   public int hashCode() {
      int optionsHash = 0;
      // Computes ((((id·31 + icon)·31 + title)·31 + uri)·31 + options)·31 + index, where each
      // field stands for its hashCode and overflow wraps as int arithmetic.
      int hash = this.id * 31;
      int fieldHash;
      if(this.icon != null) {
         fieldHash = this.icon.hashCode();
      } else {
         fieldHash = 0;
      }

      hash = (hash + fieldHash) * 31;
      if(this.title != null) {
         fieldHash = this.title.hashCode();
      } else {
         fieldHash = 0;
      }

      hash = (hash + fieldHash) * 31;
      if(this.uri != null) {
         fieldHash = this.uri.hashCode();
      } else {
         fieldHash = 0;
      }

      hash = (hash + fieldHash) * 31;
      if(this.options != null) {
         optionsHash = this.options.hashCode();
      }

      // The index is added as it is, with no hashing, as the last term.
      fieldHash = this.index;
      return (hash + optionsHash) * 31 + fieldHash;
   }

   @Override
   public String toString() {
      return "NavMenuItem(id=" + this.id + ", icon=" + this.icon + ", title=" + this.title + ", uri=" + this.uri + ", options=" + this.options + ", index=" + this.index + ")";
   }
}
