/*
 * Tags a field with its JSON key name; source retention drops the tag at compile time.
 */
package com.tortanor.music.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface JsonKey {
    String value();
}
