package com.selbero.azimov.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation that is only kept in the source.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceAnnotation {
}
