/*
 * Runtime-retained annotation whose value element defaults to "RequestBody", like its same-named
 * constant.
 */
package main.java.encephalon.annotations.methods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestBody {
	String value = "RequestBody";
	String value() default "RequestBody";
}
