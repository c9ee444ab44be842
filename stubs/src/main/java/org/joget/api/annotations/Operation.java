/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An API operation, found by its path. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Operation {

    enum MethodType { GET, POST, PUT, DELETE }

    String path();

    MethodType type();

    String summary();

    String description();
}
