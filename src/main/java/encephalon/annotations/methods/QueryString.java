/*
 * Runtime-retained annotation with a value element defaulting to "QueryString" and a _default
 * element, each mirrored by a constant.
 */
package main.java.encephalon.annotations.methods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface QueryString {
	String value = "QueryString";
	String _default = "";
	String value() default "QueryString";
	String _default() default "";
}
