/* Stand-in for the Joget platform: only what this project calls, written from its callers. */
package org.joget.apps.form.service;

import java.io.File;

import org.joget.apps.form.model.Element;

public class FileUtil {

    /** uploads/form id/primaryKey/fileName, uploads from system property wflow.uploads. */
    public static File getFile(String fileName, Element element, String primaryKey) {
        String uploads = System.getProperty("wflow.uploads", "app_formuploads");
        String formId = FormUtil.getElementParameterName(FormUtil.findRootForm(element));
        return new File(new File(new File(uploads, formId), primaryKey), fileName);
    }
}
