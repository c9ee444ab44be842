/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.app.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Properties;

import org.joget.apps.app.dao.EnvironmentVariableDao;
import org.joget.apps.app.model.AppDefinition;
import org.joget.workflow.model.service.WorkflowManager;
import org.joget.workflow.model.service.WorkflowUserManager;
import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class AppUtil {

    private static GenericApplicationContext context;
    private static AppDefinition currentAppDefinition;

    /** The platform's beans; the database from system property jdbc.url. */
    public static synchronized ApplicationContext getApplicationContext() {
        // Builds its own context with five beans and a MariaDB source, unlike Joget, which returns
        // the web application's Spring context.
        if (context == null) {
            GenericApplicationContext created = new GenericApplicationContext();
            try {
                created.getBeanFactory().registerSingleton("setupDataSource", new MariaDbDataSource(
                        System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/test?user=root")));
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            created.getBeanFactory().registerSingleton("appService", new AppService());
            created.getBeanFactory().registerSingleton("workflowManager", new WorkflowManager());
            created.getBeanFactory().registerSingleton("workflowUserManager", new WorkflowUserManager());
            created.getBeanFactory().registerSingleton("environmentVariableDao", new EnvironmentVariableDao());
            created.refresh();
            context = created;
        }
        return context;
    }

    public static AppDefinition getCurrentAppDefinition() {
        return currentAppDefinition;
    }

    /** The host sets the app that it runs. */
    public static void setCurrentAppDefinition(AppDefinition appDef) {
        currentAppDefinition = appDef;
    }

    public static String readPluginResource(String className, String path) {
        return readPluginResource(className, path, null, false, null);
    }

    /**
     * The resource's text, null when it is missing; @@key@@ taken from translationPath.properties
     * when a translation is given.
     */
    public static String readPluginResource(String className, String path, Object[] args, boolean removeNewLines, String translationPath) {
        // Ignores className and args and reads through this class's loader, unlike Joget, which
        // reads through the named plugin's class loader.
        String text = read(path);
        if (text == null) {
            return null;
        }
        if (translationPath != null) {
            String messages = read(translationPath + ".properties");
            if (messages != null) {
                Properties properties = new Properties();
                try {
                    properties.load(new StringReader(messages));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                for (String key : properties.stringPropertyNames()) {
                    text = text.replace("@@" + key + "@@", properties.getProperty(key));
                }
            }
        }
        return removeNewLines ? text.replaceAll("[\\r\\n]", "") : text;
    }

    private static String read(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        try (InputStream in = AppUtil.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            StringWriter out = new StringWriter();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
