/*
 * Handles ul, ol and li tags given to Html's tag handler, turning list items into indented bullet
 * or numbered paragraphs. Opening list tags push onto stacks that track nesting and, for ordered
 * lists, the next item number. An opening li drops a zero-width marker span at the current end of
 * the output. The closing li replaces that marker with margin and bullet spans covering the item
 * text. Other tags are only logged.
 */
package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import com.selbero.azimov.util.Logger;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlListTagHandler implements Html.TagHandler {
    /**
     * Used only to read the standard bullet's leading margin when computing nested bullet gaps.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);
    /**
     * The innermost list is on top, and the stack size is the nesting depth used for indentation.
     */
    Stack<String> listTags = new Stack<String>();
    /**
     * The next item number for each open ol.
     */
    Stack<Integer> listCounters = new Stack<Integer>();

    /**
     * Returns null when no span of that kind exists.
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length == 0) {
            return null;
        }
        return spans[spans.length - 1];
    }

    /**
     * Treats the last marker that getSpans returns as the open item. Replacement spans cover from
     * the marker's start to the current end; an empty item, where start equals end, only loses its
     * marker.
     */
    private static void applySpans(Editable output, Class<?> kind, Object... replaceSpans) {
        int location = output.length();

        Object span = findLastSpan(output, kind);
        int where = output.getSpanStart(span);

        output.removeSpan(span);

        if (where != location) {
            for (Object replaceSpan : replaceSpans) {
                output.setSpan(replaceSpan, where, location, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void appendSpan(Editable output, Object span) {
        int location = output.length();
        // SPAN_MARK_MARK keeps a zero-length span in place when text is appended after it, so it
        // still marks where the item starts.
        output.setSpan(span, location, location, Spanned.SPAN_MARK_MARK);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                listTags.push(tag);
            } else {
                listTags.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                listTags.push(tag);
                listCounters.push(1);
            } else {
                listTags.pop();
                listCounters.pop();
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // handle <li>
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                String listTag = listTags.peek();
                if (listTag.equalsIgnoreCase("ul")) {
                    appendSpan(output, new UnorderedListMarker());
                } else if (listTag.equalsIgnoreCase("ol")) {
                    appendSpan(output, new OrderedListMarker());
                    // Example: the third item of an ol gets "3. " and the counter moves to 4.
                    output.append(listCounters.peek().toString()).append(". ");
                    int counter = listCounters.pop() + 1;
                    listCounters.push(counter);
                }
            } else {
                // handle </li>
                if (listTags.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    int bulletMargin = 10;
                    // Top-level bullets get a gap of 10. Nested lists subtract the standard bullet
                    // margin, and each level beyond depth 2 subtracts a further 20.
                    if (listTags.size() > 1) {
                        // reset standard bullet indent margin
                        bulletMargin -= bulletSpan.getLeadingMargin(true);

                        // indent nested lists further
                        if (listTags.size() > 2) {
                            int nestedIndentAmount = 20;
                            bulletMargin -= ((listTags.size() - 2) * nestedIndentAmount);
                        }
                    }

                    BulletSpan bullet = new BulletSpan(bulletMargin);

                    int nestedIndentAmount = 20;
                    // The item indent is 20 per level below the top: 0 at depth 1, 20 at depth 2,
                    // 40 at depth 3.
                    int listIndent = (listTags.size() - 1) * nestedIndentAmount;
                    applySpans(output, UnorderedListMarker.class, new LeadingMarginSpan.Standard(listIndent), bullet);

                } else if (listTags.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    int nestedIndentAmount = 20;
                    int listIndent = (listTags.size() - 1) * nestedIndentAmount;
                    // For ordered lists the indent stops growing past depth 2: depth 3 gives 40 −
                    // 20 = 20.
                    if (listTags.size()>2) {
                        listIndent = listIndent - ((listTags.size() - 2) * nestedIndentAmount);
                    }

                    applySpans(output, OrderedListMarker.class, new LeadingMarginSpan.Standard(listIndent));
                }
            }
        } else {
            if (opening) {
                // Only opening tags are logged, so each unsupported element is reported once.
                Logger.debug("TagHandler", "Found an unsupported tag " + tag);
            }
        }
    }

    /**
     * These empty marker types serve only as span kinds for finding where an item starts.
     */
    private static class OrderedListMarker {
    }

    private static class UnorderedListMarker {
    }
}
