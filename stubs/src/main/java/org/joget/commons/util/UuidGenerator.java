/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.commons.util;

import java.util.UUID;

public class UuidGenerator {

    private static final UuidGenerator INSTANCE = new UuidGenerator();

    public static UuidGenerator getInstance() {
        return INSTANCE;
    }

    public String getUuid() {
        return UUID.randomUUID().toString();
    }
}
