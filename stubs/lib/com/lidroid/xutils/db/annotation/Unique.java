/*
 * Stand-in for the xUtils 2 db annotation @Unique, which can't be had here. The app's own
 * LocalDataBaseUtils reads it to build its tables.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {
}
