/*
 * Runtime-retained annotation carrying a schema string that reflection can read.
 */
package main.java.encephalon.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HandlerInfo {
	String schema();
}
