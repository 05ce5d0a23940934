/*
 * Maps between list positions and sections for a SectionIndexer. Each section is one character of
 * the constructor's string, and subclasses say which string an item falls under.
 * getPositionForSection binary-searches the items, which must be sorted by that string, comparing
 * first characters with a primary-strength Collator and caching each result by section character.
 * Replacing or appending items clears that cache, and getSectionForPosition scans the sections
 * linearly.
 */
package com.pritelor.core.view.list;

import android.util.SparseIntArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/* SectionIndexer over a list of items that can be extended or replaced.
 * Item positions per section are cached until the items change.
 * */

public abstract class AbstractSectionIndexer<T> implements SectionItemsSource<List<T>> {
    private final CharSequence sectionChars;
    private final int sectionCount;
    private final String[] sectionLabels;
    /**
     * Keyed by section character; each stored value is the position found for that section.
     */
    private final SparseIntArray positionCache;
    private final Collator collator;

    private List<T> items = new ArrayList<>();

    public AbstractSectionIndexer(CharSequence sections) {
        sectionChars = sections;
        sectionCount = sectionChars.length();
        sectionLabels = new String[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sectionLabels[i] = Character.toString(sectionChars.charAt(i));
        }

        // Create the cache that maps a section char to its item position
        positionCache = new SparseIntArray(sectionCount);

        collator = Collator.getInstance();
        // Primary strength ignores case differences, so "a" and "A" compare equal.
        collator.setStrength(Collator.PRIMARY);
    }

    protected abstract String itemSection(T item);

    protected int compareSections(String itemSection, String section) {
        // An empty item string counts as belonging to the first section.
        String firstChar = itemSection.length() == 0 ? sectionLabels[0] : itemSection.substring(0, 1);
        return collator.compare(firstChar, section);
    }

    public void replaceItems(List<T> newItems) {
        // The list is copied, so later changes to the caller's list do not reach the index.
        items = new ArrayList<>(newItems);
        positionCache.clear();
    }

    @Override
    public void addItems(List<T> nuItems) {
        items.addAll(nuItems);
        positionCache.clear();
    }

    @Override
    public void setItems(List<T> items) {
        replaceItems(items);
    }

    @Override
    public int getPositionForSection(int section) {
        SparseIntArray cache = positionCache;
        List<T> localItems = items;
        if (localItems == null || sectionChars == null) {
            return 0;
        }

        // Section 0 and negative sections map straight to position 0 without a search, and indexes
        // past the end are clamped to the last section.
        if (section <= 0) {
            return 0;
        }
        if (section >= sectionCount) {
            section = sectionCount - 1;
        }

        int count = localItems.size();
        char section_char = sectionChars.charAt(section);
        String section_string = Character.toString(section_char);
        int lower = 0;
        int upper = count;

        int c = cache.get(section_char, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != c) {
            if (c >= 0) {
                return c;
            }
            upper = -c;
        }

        // Because the items are sorted, the previous section's cached position serves as a lower
        // bound for the search.
        if (section > 0) {
            c = cache.get(sectionChars.charAt(section - 1), Integer.MIN_VALUE);
            if (Integer.MIN_VALUE != c) {
                lower = Math.abs(c);
            }
        }

        // Example with first letters A, A, B, C and section B: index 2 matches, so upper becomes
        // 2; index 1 is A, so lower becomes 2; the loop then ends and returns 2, the first B.
        int index = (upper + lower) / 2;
        do {
            while (index < upper) {
                String item_section = itemSection(localItems.get(index));
                // Items without a section are skipped by stepping back one; at index 0 the search
                // stops there.
                if (item_section == null) {
                    if (index == 0) {
                        break;
                    } else {
                        index -= 1;
                        continue;
                    }
                }
                int sort = compareSections(item_section, section_string);
                if (sort == 0) {
                    if (lower == index) {
                        break;
                    }
                    upper = index;
                    index = (upper + lower) / 2;
                } else if (sort < 0) {
                    // If every item sorts before the section, the result is count, one past the
                    // end.
                    if (++index >= count) {
                        index = count;
                        break;
                    }
                    lower = index;
                    index = (upper + lower) / 2;
                } else {
                    upper = index;
                    index = (upper + lower) / 2;
                }
            }
            cache.put(section_char, index);
            return index;
        } while (true);
    }

    @Override
    public int getSectionForPosition(int position) {
        List<T> localItems = items;
        int count = localItems.size();
        int section = 0;
        // Positions past the end are clamped to the last item.
        if (position >= count) {
            position = count - 1;
        }

        String item_section = itemSection(localItems.get(position));
        if (item_section != null) {
            count = sectionCount;
            for (section = 0; section < count; section++) {
                String section_string = Character.toString(this.sectionChars.charAt(section));

                if (compareSections(item_section, section_string) == 0) {
                    return section;
                }
            }
        }

        // Items with a null section, or whose first character matches no section character, report
        // section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The same array is returned on each call.
        return sectionLabels;
    }

}
