// Stand-in for xUtils 2's @Id annotation (com.lidroid.xutils), written for this project: the
// field that holds a row's key; an int or long key is given by SQLite when it is 0 on save.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String column() default "";
}
