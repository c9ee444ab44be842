/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Response {

    int responseCode();

    String description();

    boolean array();
}
