/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.service;

import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;

public class FormUtil {

    public static final String PROPERTY_ID = "id";

    public static String getElementParameterName(Element element) {
        return element.getPropertyString(PROPERTY_ID);
    }

    /** The top of the element's parents, when it is a form. */
    public static Form findRootForm(Element element) {
        Element top = element;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return top instanceof Form ? (Form) top : null;
    }

    /** The element of that id anywhere in the form that anyElement belongs to, else null. */
    public static Element findElement(String id, Element anyElement, FormData formData) {
        Element top = anyElement;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return find(id, top);
    }

    private static Element find(String id, Element element) {
        if (id.equals(element.getPropertyString(PROPERTY_ID))) {
            return element;
        }
        for (Element child : element.getChildren()) {
            Element found = find(id, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The request parameter of the element's id, else the value loaded for the record, else "". */
    public static String getElementPropertyValue(Element element, FormData formData) {
        if (element == null) {
            return "";
        }
        String id = getElementParameterName(element);
        String value = formData.getRequestParameter(id);
        if (value == null) {
            value = formData.getLoadedValue(id);
        }
        return value != null ? value : "";
    }
}
