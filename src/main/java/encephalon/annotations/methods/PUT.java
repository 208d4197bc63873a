/*
 * Runtime-retained marker whose method element defaults to "PUT", matching its methodName
 * constant.
 */
package main.java.encephalon.annotations.methods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PUT {
	String methodName = "PUT";
	String method() default "PUT";
}
