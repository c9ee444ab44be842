/* Stand-in for the Joget platform: the host that starts the plugin bundle and calls a plugin. */
package host;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.joget.api.annotations.Operation;
import org.joget.api.model.ApiDefinition;
import org.joget.api.model.ApiPluginAbstract;
import org.joget.apps.app.model.AppDefinition;
import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.lib.TextField;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormLoadBinder;
import org.joget.apps.form.model.FormRow;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.form.service.FormUtil;
import org.joget.apps.userview.model.UserviewPermission;
import org.joget.plugin.base.DefaultApplicationPlugin;
import org.joget.plugin.base.ExtDefaultPlugin;
import org.joget.plugin.base.PluginManager;
import org.joget.plugin.base.PluginWebSupport;
import org.joget.workflow.model.WorkflowAssignment;
import org.joget.workflow.model.WorkflowProcess;
import org.joget.workflow.model.service.WorkflowManager;
import org.joget.workflow.util.WorkflowUtil;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import id.co.valroza.asc.Activator;

/**
 * Usage: plugin-class [service|options|api-path] [name=value ...]. Starts the bundle, takes the
 * plugin from the registry and calls it as the platform does for its kind, printing the result.
 */
public class HostRunner {

    /** Starts an OSGi framework on temporary storage under target/ and returns its context. */
    public static BundleContext startFramework() throws Exception {
        File target = new File("target");
        target.mkdirs();
        File storage = Files.createTempDirectory(target.toPath(), "felix").toFile();
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        return framework.getBundleContext();
    }

    public static void main(String[] args) throws Exception {
        String className = args[0];
        String mode = args.length > 1 && !args[1].contains("=") ? args[1] : "";
        Map<String, Object> properties = new HashMap<String, Object>();
        Map<String, String> settings = new HashMap<String, String>();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (int i = mode.isEmpty() ? 1 : 2; i < args.length; i++) {
            String name = args[i].substring(0, args[i].indexOf('='));
            String value = args[i].substring(args[i].indexOf('=') + 1);
            if (name.startsWith("prop.")) {
                properties.put(name.substring(5), value);
            } else if (name.matches("user|roles|processId|activityId|processDefId|element|primaryKey|body")) {
                settings.put(name, value);
            } else {
                parameters.put(name, value);
            }
        }

        BundleContext context = startFramework();
        Activator activator = new Activator();
        activator.start(context);
        // The app definition is fixed as id asc at version 1 for every run, whatever plugin is
        // called, where the platform takes it from the app that is running.
        AppUtil.setCurrentAppDefinition(new AppDefinition("asc", 1L));
        String roles = settings.containsKey("roles") ? settings.get("roles") : "";
        WorkflowUtil.signIn(settings.get("user"), roles.isEmpty() ? new String[0] : roles.split(","));
        PluginManager pluginManager = new PluginManager(context);
        ExtDefaultPlugin plugin = (ExtDefaultPlugin) pluginManager.getPlugin(className);
        try {
            if (plugin == null) {
                System.out.println("no plugin registered as " + className);
            } else {
                plugin.setProperties(properties);
                run(plugin, mode, settings, parameters, pluginManager);
            }
        } finally {
            activator.stop(context);
            context.getBundle().stop();
        }
    }

    private static void run(ExtDefaultPlugin plugin, String mode, Map<String, String> settings,
            Map<String, String> parameters, PluginManager pluginManager) throws Exception {
        if (mode.equals("options")) {
            System.out.println(plugin.getPropertyOptions());
            if (plugin instanceof ApiPluginAbstract) {
                for (Map.Entry<String, ApiDefinition> definition : ((ApiPluginAbstract) plugin).getDefinitions().entrySet()) {
                    System.out.println("definition " + definition.getKey() + ":");
                    describe(definition.getValue().getModel().getClass(), "  ");
                }
            }
        } else if (mode.equals("service")) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            // The mock request carries only the name=value arguments that were not properties or
            // settings, with no session or headers, unlike a request that reaches the platform
            // from a browser.
            request.setParameters(parameters);
            MockHttpServletResponse response = new MockHttpServletResponse();
            ((PluginWebSupport) plugin).webService(request, response);
            System.out.println(response.getContentAsString());
        } else if (mode.startsWith("/")) {
            for (Method method : plugin.getClass().getMethods()) {
                Operation operation = method.getAnnotation(Operation.class);
                if (operation != null && operation.path().equals(mode)) {
                    String body = settings.get("body");
                    // Each method whose Operation path equals the mode is invoked with exactly one
                    // argument, the parsed body or null, so an operation whose parameter list
                    // differs fails in the reflective call here.
                    System.out.println(method.invoke(plugin, body != null ? new JSONObject(body) : null));
                }
            }
        } else if (plugin instanceof DefaultApplicationPlugin) {
            // Only the process id, process definition id and activity id are set on the
            // assignment.
            WorkflowAssignment assignment = new WorkflowAssignment();
            assignment.setProcessId(settings.get("processId"));
            assignment.setProcessDefId(settings.get("processDefId"));
            assignment.setActivityId(settings.get("activityId"));
            Map<String, Object> props = new HashMap<String, Object>(plugin.getProperties());
            props.put("workflowAssignment", assignment);
            props.put("pluginManager", pluginManager);
            System.out.println("returned: " + ((DefaultApplicationPlugin) plugin).execute(props));
            WorkflowManager workflowManager = (WorkflowManager) pluginManager.getBean("workflowManager");
            for (Map.Entry<String, Map<String, String>> activity : workflowManager.getActivityVariables().entrySet()) {
                System.out.println("variables of activity " + activity.getKey() + ": " + activity.getValue());
            }
            for (WorkflowProcess process : workflowManager.getStartedProcesses()) {
                System.out.println("started " + process);
            }
        } else {
            FormData formData = new FormData();
            Element element = form(formData, parameters, settings.get("element"));
            if (plugin instanceof FormValidator) {
                String value = settings.get("element") != null ? parameters.get(settings.get("element")) : null;
                boolean valid = ((FormValidator) plugin).validate(element, formData, value != null ? new String[] {value} : new String[0]);
                System.out.println("valid: " + valid);
                for (Map.Entry<String, String> error : formData.getFormErrors().entrySet()) {
                    System.out.println("error on " + error.getKey() + ": " + error.getValue());
                }
            } else if (plugin instanceof FormLoadBinder) {
                formData.setPrimaryKeyValue(settings.get("primaryKey"));
                for (FormRow row : ((FormLoadBinder) plugin).load(element, settings.get("primaryKey"), formData)) {
                    System.out.println("row " + row.getId() + ": " + row);
                }
            } else if (plugin instanceof UserviewPermission) {
                System.out.println("authorized: " + ((UserviewPermission) plugin).isAuthorize());
            }
        }
    }

    /**
     * A form with a text field for each submitted field, their values as request parameters;
     * returns the field elementId, added when it was not submitted, else the form.
     */
    public static Element form(FormData formData, Map<String, String> fields, String elementId) {
        Form form = new Form();
        form.setProperty(FormUtil.PROPERTY_ID, "form");
        Element element = form;
        Map<String, String> all = new LinkedHashMap<String, String>(fields);
        if (elementId != null && !all.containsKey(elementId)) {
            all.put(elementId, null);
        }
        for (Map.Entry<String, String> field : all.entrySet()) {
            TextField text = new TextField();
            text.setProperty(FormUtil.PROPERTY_ID, field.getKey());
            form.addChild(text);
            if (field.getValue() != null) {
                formData.addRequestParameterValues(field.getKey(), new String[] {field.getValue()});
            }
            element = field.getKey().equals(elementId) ? text : element;
        }
        return element;
    }

    /** Prints the fields of a body's model, those of nested classes below theirs. */
    private static void describe(Class<?> model, String indent) {
        for (Field field : model.getDeclaredFields()) {
            Type type = field.getGenericType();
            Class<?> nested = field.getType();
            if (type instanceof ParameterizedType) {
                nested = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            System.out.println(indent + field.getName() + ": " + type.getTypeName().replaceAll("[\\w.]+[.$]", ""));
            if (nested.isMemberClass()) {
                describe(nested, indent + "  ");
            }
        }
    }
}
