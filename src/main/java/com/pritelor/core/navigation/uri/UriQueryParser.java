/*
 * Reads query parameters from a Uri through one shared INSTANCE. Each call first prefixes the Uri,
 * then reads either one parameter or all of them from the result. When the prefixed Uri is opaque,
 * no parameters are read and the result is null or an empty map.
 */
package com.pritelor.core.navigation.uri;

import android.net.Uri;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UriQueryParser {
   public static final UriQueryParser INSTANCE;

   private UriQueryParser() {
   }

   // Puts a placeholder scheme in front so that the query part can be read.
   private final Uri withPrefix(Uri uri) {
      // Builds the prefixed string from uri.toString(), so whatever form the original Uri has,
      // including its query, is kept after the prefix.
      Uri prefixed = Uri.parse("abc://" + uri.toString());
      Intrinsics.checkExpressionValueIsNotNull(prefixed, "Uri.parse(\"abc://\" + uri.toString())");
      return prefixed;
   }

   public final String getQueryParameter(Uri uri, String parameterName) {
      Intrinsics.checkParameterIsNotNull(uri, "uri");
      Intrinsics.checkParameterIsNotNull(parameterName, "parameterName");
      Uri prependedUri = this.withPrefix(uri);
      String value = null;
      // Android's Uri throws UnsupportedOperationException when query parameters are read from an
      // opaque Uri, so this check comes before the read.
      if(!prependedUri.isOpaque()) {
         value = prependedUri.getQueryParameter(parameterName);
      }

      return value;
   }

   public final Map<String, String> getQueryParameterMap(Uri uri) {
      Intrinsics.checkParameterIsNotNull(uri, "uri");
      Uri prependedUri = this.withPrefix(uri);
      Object parameters;
      if(!prependedUri.isOpaque()) {
         Iterable names = (Iterable)prependedUri.getQueryParameterNames();
         // The capacity is at least 16 whatever the number of names, so a query with three names
         // still gets room for 16.
         parameters = (Map)(new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(names, 10)), 16)));
         Iterator iterator = names.iterator();

         while(iterator.hasNext()) {
            Object next = iterator.next();
            String name = (String)next;
            // For a repeated name, getQueryParameter gives the first value, and the LinkedHashMap
            // keeps names in the order getQueryParameterNames returns them.
            Pair entry = TuplesKt.to(next, prependedUri.getQueryParameter(name));
            ((Map)parameters).put(entry.getFirst(), entry.getSecond());
         }
      } else {
         parameters = MapsKt.emptyMap();
      }

      return (Map)parameters;
   }

   static {
      UriQueryParser instance = new UriQueryParser();
      INSTANCE = instance;
   }
}
