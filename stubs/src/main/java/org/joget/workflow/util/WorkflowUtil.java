/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.workflow.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** The user that the host signed in, and that user's roles. */
public class WorkflowUtil {

    private static String currentUsername;
    private static Collection<String> currentRoles = Collections.emptyList();

    public static void signIn(String username, String... roles) {
        currentUsername = username;
        currentRoles = Arrays.asList(roles);
    }

    public static String getCurrentUsername() {
        return currentUsername;
    }

    public static boolean isCurrentUserInRole(String role) {
        return currentRoles.contains(role);
    }
}
