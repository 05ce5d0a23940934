package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Concatenates a string from a list with a delimiter
 *
 *
 */

public class ListJoiner {


    /**
     * Transforms a string
     */
    public interface Transformer {
        /**
         * Transform the string into something else
         * @param input
         * @return
         */
        String transform(String input);
    }

    /**
     * Joins together a string with given separator
     * @param list
     * @param delim
     * @return
     */
    public static String join(List<String> list, final String delim) {
        return joinWithTransform(list, delim, null);
    }

    /**
     * Beware the O(N^2) of this method. Use at your own risk! Joins and transforms input
     *
     * @param list
     * @param delim
     * @param transformer
     * @return
     */
    public static String joinWithTransform(List<String> list, final String delim, Transformer transformer) {
        // Each += copies the whole result so far, which is where the quadratic cost comes from.
        String result = "";
        if(list != null && delim != null) {
            for(String s : list){
                // Null and empty entries are skipped before transformation, so no doubled
                // delimiters appear; a null list or delim gives "".
                if (!TextUtils.isEmpty(s)) {
                    if (null != transformer) {
                        s = transformer.transform(s);
                    }
                    // An entry the transformer turns empty while result is still empty is replaced
                    // by the next entry, so no leading delimiter appears.
                    if(TextUtils.isEmpty(result)){
                        result = s;
                    }else{
                        result += (delim + s);
                    }
                }
            }
        }
        return result;
    }
}
