/*
 * Rejects a form submission when the uploaded checklist file's name is already stored in the
 * import checklist table. validate reads the value of the checklistdatafile element and cuts it
 * down to the part after the last slash. It then runs the optional mandatory check on the
 * validated element's own values. Only if that passes does it query the database through
 * checkFileChecklist, and either failure adds a form error against the validated element.
 */
package id.co.valroza.asc.sp.plugin.form.validator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.form.service.FormUtil;
import org.joget.commons.util.LogUtil;

public class ImportDataValidator extends FormValidator {
    
    private final String pluginName = "ASC - Smart Patrol - Import Data Validator";
    private final String pluginClassName = this.getClass().getName();
    
    String kodeCpl;
    String tanggal;
    String shift_;

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getVersion() {
        return "7.0.0";
    }

    @Override
    public String getDescription() {
        return pluginName;
    }

    @Override
    public String getLabel() {
        return pluginName;
    }

    @Override
    public String getClassName() {
        return pluginClassName;
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(pluginClassName, "/properties/ImportDataValidator.json");
    }

    @Override
    public boolean validate(Element elmnt, FormData fd, String[] values) {
        // The upload element is looked up by this fixed id, not taken from the element being
        // validated, so the field this validator is attached to and the file field can differ.
        String idFileUpload = "checklistdatafile";
        
        
        LogUtil.info(pluginName, "idFileUpload : "+idFileUpload);

        String elementName = FormUtil.getElementParameterName(elmnt);
        
        LogUtil.info(pluginName, "id : "+elementName);
        
        // file name of the uploaded checklist file
        Element ele = FormUtil.findElement(idFileUpload, elmnt, fd);
        String val = FormUtil.getElementPropertyValue(ele, fd);
        // Keeps only the text after the last slash, so "abc/checklist.xlsx" becomes
        // "checklist.xlsx"; with no slash, lastIndexOf gives -1, the start index becomes 0 and the
        // whole value is kept.
        String fileName = val.substring(val.lastIndexOf("/") + 1);
        

        LogUtil.info(pluginName, "val : " + val);
        LogUtil.info(pluginName, "val : "+fileName);
        
        // Standard Validator
        String mandatory = getPropertyString("mandatory");
        
        boolean result = true;
        // The mandatory check runs only when the property is exactly the string "true"; any other
        // value leaves result true.
        if("true".equals(mandatory)){
            String message = "wajib diisi"; 
            result = validateMandatory(fd, elementName, values, message);
        }
        
        // The duplicate lookup is skipped when the mandatory check already failed, so at most one
        // error is added per call.
        if (result && !checkFileChecklist(fileName)) {
            result = false;
            fd.addFormError(elementName, "File Data Checklist ini Sudah diupload");
        }
        
        return result;
    }
    
    /**
     * Fails when values is null or empty, adding the message only if elementName is non-null. It
     * also fails at the first null or whitespace-only entry, adding a single error and leaving the
     * loop; for {"a", " "} it returns false with one error. A null or empty message is replaced by
     * "Missing Value".
     */
    private boolean validateMandatory(FormData data, String elementName, String[] values, String message) {
        boolean result = true;
        
        if(message==null || (message!=null && message.isEmpty())){
            message = "Missing Value";
        }
        
        if (values == null || (values != null && values.length == 0)) {
            result = false;
            if (elementName != null) {
                data.addFormError(elementName, message);
            }
            
        } else {
            for (String val : values) {
                if (val == null || (val != null && val.trim().length() == 0)) {
                    result = false;
                    data.addFormError(elementName, message);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns false only when a row with exactly this file name exists. With no row, or when
     * getting the connection or running the query throws SQLException (logged as an error), it
     * returns true and the upload passes.
     */
    private boolean checkFileChecklist(String fileName)
    {
        boolean result = true;
        
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        // The file name is bound as a parameter rather than concatenated into the SQL text.
        String query = "SELECT c_checklistdatafile FROM app_fd_sp_import_checklist WHERE c_checklistdatafile = ?";
        try(Connection con = ds.getConnection();
            PreparedStatement ps = con.prepareStatement(query);){
        
            ps.setString(1, fileName);
            
            try(ResultSet rs = ps.executeQuery();){
                if (rs.next()) {
                    result = false;
                }
            }      
            
        } catch (SQLException ex) {
            LogUtil.error(this.getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        
        return result;
    }

}
