/*
 * Runtime-retained annotation whose value element defaults to "QueryParam", like its same-named
 * constant.
 */
package main.java.encephalon.annotations.methods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface QueryParam {
	String value = "QueryParam";
	String value() default "QueryParam";
}
