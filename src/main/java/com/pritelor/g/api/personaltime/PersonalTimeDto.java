/*
 * Holds one personal time entry: an id, a name, a description, a location, and start and end
 * dates. The class only reads these fields; no constructor or setter in it assigns them. Its
 * equality and hash code cover all six fields, so two entries with the same values act as the same
 * key in hash-based collections.
 */
package com.pritelor.g.api.personaltime;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class PersonalTimeDto {
  private  String id;
  private  String name;
  private  String description;
  private  String location;
  private  Date startTime;
  private  Date endTime;

  public final String getId() {
    return this.id;
  }

  public final String getName() {
    return this.name;
  }

  public final String getDescription() {
    return this.description;
  }

  public final String getLocation() {
    return this.location;
  }

  public final Date getStartTime() {
    return this.startTime;
  }

  public final Date getEndTime() {
    return this.endTime;
  }

  /**
   * Identity short-cuts to true. Any other object must be a PersonalTimeDto whose six fields all
   * match.
   */
  public boolean equals(Object other) {
    if (this != other) {
          if (other instanceof PersonalTimeDto) {
        PersonalTimeDto that = (PersonalTimeDto)other;
        // Intrinsics.areEqual is null-safe, so two null fields count as equal. The dates compare
        // with Date.equals, which works at millisecond precision.
        if (Intrinsics.areEqual(this.id, that.id) && Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.description, that.description) && Intrinsics.areEqual(this.location, that.location) && Intrinsics.areEqual(this.startTime, that.startTime) && Intrinsics.areEqual(this.endTime, that.endTime)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Folds the six hashes in field order with a multiplier of 31, and a null field adds 0. For
   * example, if only id is set, with hash h, the result is h*31^5. If every field is null, the
   * result is 0.
   */
  public int hashCode() {
    String text = this.id;
    int result = (text != null ? text.hashCode() : 0) * 31;
    text = this.name;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.description;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.location;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    Date date = this.startTime;
    result = (result + (date != null ? date.hashCode() : 0)) * 31;
    date = this.endTime;
    return result + (date != null ? date.hashCode() : 0);
  }

  public String toString() {
    return "PersonalTimeDTO(id=" + this.id + ", name=" + this.name + ", description=" + this.description + ", location=" + this.location + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ")";
  }
}
