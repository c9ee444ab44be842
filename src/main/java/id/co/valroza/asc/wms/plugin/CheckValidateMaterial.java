/*
 * Validates a material entry by rejecting it when its basic material and size dimension pair is
 * already in use. It reads both values from the submitted root form and runs two separate DAO
 * checks with them. For each check that returns false, it adds an error under one fixed form id.
 */
package id.co.valroza.asc.wms.plugin;

import id.co.valroza.asc.wms.plugin.dao.CheckValidateMaterialDao;

import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.form.service.FormUtil;
import org.joget.commons.util.LogUtil;

public class CheckValidateMaterial extends FormValidator {
    String pluginName = "ASC - Form Validator - Check Validate Material";
    /**
     * One DAO instance is created per validator object and reused for every validate call on it.
     */
    CheckValidateMaterialDao dao = new CheckValidateMaterialDao();

    @Override
    public boolean validate(Element element, FormData formData, String[] params) {
        String idForm = "fMaterialMasterProcess";
        Form form = FormUtil.findRootForm(element);
        Element elementBasicMaterial = FormUtil.findElement("basic_material", form, formData);
        String basicMaterial  = FormUtil.getElementPropertyValue(elementBasicMaterial, formData);
        LogUtil.info(pluginName, basicMaterial);
        Element elementSizeDimension = FormUtil.findElement("size_dimension", form, formData);
        String sizeDimension  = FormUtil.getElementPropertyValue(elementSizeDimension, formData);
        LogUtil.info(pluginName, sizeDimension);
        
        // A false result adds an error. The second check still runs, so both messages can be
        // reported in the same submission.
        boolean resultRspp = dao.checkRsppMaterialExist(sizeDimension, basicMaterial);

        if(!resultRspp){  
            // Errors go to the fixed id held in idForm, not to the element being validated.
            formData.addFormError(idForm, "Material sudah ada");   
            
        } 
        
        boolean resultInv = dao.checkInvMaterialExist(sizeDimension, basicMaterial);

        if(!resultInv){  
            formData.addFormError(idForm, "Material ada dalam pengajuan dan belum di approve");   
            
        } 

        // Passes only if both checks returned true. For example, true and false gives false.
        return resultRspp && resultInv;


    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getDescription() {
        return "Before inputting material, check the basic material and size dimension, if the data is the same then it cannot be input into the database.";
    }
    @Override
    public String getLabel() {
        return pluginName;
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return "";
    }
}
