/*
 * Read-only holder for one tag's name and value as shown in the tags list.
 */
package com.pritelor.core.fragment.tags;

public class TagItem {
  private String tagValue;
  private String tagName;

  public TagItem(String tagName, String tagValue) {
    this.tagValue = tagValue;
    this.tagName = tagName;
  }

  public String getTagName() {
    return tagName;
  }

  public String getTagValue() {
    return tagValue;
  }
}
