/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.joget.plugin.base.ExtDefaultPlugin;

/** A form field; its id is the property "id". */
public abstract class Element extends ExtDefaultPlugin {

    private Element parent;
    private final Collection<Element> children = new ArrayList<Element>();

    public Element getParent() {
        return parent;
    }

    public Collection<Element> getChildren() {
        return children;
    }

    public void addChild(Element child) {
        child.parent = this;
        children.add(child);
    }

    public abstract String renderTemplate(FormData formData, Map dataModel);
}
