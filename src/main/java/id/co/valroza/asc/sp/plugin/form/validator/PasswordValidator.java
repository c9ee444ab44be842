/*
 * Checks a change-password form by comparing the MD5 hex digest of the submitted "old_password"
 * field with the password stored for the submitted "nik" in the Android sign-up table. validate
 * reads both fields from the form data through temporary TextField elements and hashes the old
 * password with getMd5. It fetches the stored value through PasswordValidatorDao and runs the
 * optional mandatory check on the validated element's values. Only after that check passes does it
 * compare the two, and a mismatch adds "Password lama tidak sesuai" to the validated element.
 */
package id.co.valroza.asc.sp.plugin.form.validator;

import id.co.valroza.asc.sp.plugin.form.validator.dao.PasswordValidatorDao;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.lib.TextField;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.form.service.FormUtil;

public class PasswordValidator extends FormValidator {

    private final String pluginName = "ASC - Smart Patrol - Password Validator";
    private final String pluginClassName = this.getClass().getName();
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

    /**
     * Shows "*" next to the field when mandatory is "true", and nothing otherwise.
     */
    @Override
    public String getElementDecoration() {
        String decoration = "";
        String mandatory = (String) this.getProperty("mandatory");
        if("true".equals(mandatory)){
           decoration = decoration +  " * ";
        }
        if(decoration.trim().length() > 0){
            decoration = decoration.trim();
        }
        return decoration;
    }

     @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(pluginClassName, "/properties/PasswordValidator.json");
    }
    
    @Override
    public boolean validate(Element element, FormData formData, String[] values) {
        String elementName = FormUtil.getElementParameterName(element);
        String mandatory = getPropertyString("mandatory");
        
        String message = "";
        
        if(!"".equals(getPropertyString("message"))){
            message = getPropertyString("message");
        }else{
            message = "Missing is required value";
        }
        
        boolean result = true;
        
        PasswordValidatorDao dao = new PasswordValidatorDao();
        
        // The nik and old_password values come from those named fields in formData, not from the
        // values array passed in.
        Element ele = new TextField();
        ele.setProperty(FormUtil.PROPERTY_ID, "nik");
        String nik = FormUtil.getElementPropertyValue(ele, formData);       
        
        Element eleOldPassword = new TextField();
        eleOldPassword.setProperty(FormUtil.PROPERTY_ID, "old_password");
        String oldPassword = FormUtil.getElementPropertyValue(eleOldPassword, formData);       
        
        // Hashing and the database lookup below happen on every call, before the mandatory check.
        String password = getMd5(oldPassword);
        
        // The DAO returns an empty string when no row matches or the query fails; since getMd5
        // always returns 32 characters, that case always ends in the mismatch error below.
        String passwordDB = dao.getOldPassword(nik);
        
        if("true".equals(mandatory)){
            result = validateMandatory(formData, elementName, values, message);
        }
        
        if(result){
            // The stored password must already be in the lowercase 32-character hex form that
            // getMd5 produces, because this is an exact, case-sensitive string match.
            if(!passwordDB.equals(password)){

                formData.addFormError(FormUtil.getElementParameterName(element), "Password lama tidak sesuai");
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Fails on null or empty values (adding the error only for a non-null name) or at the first
     * null or blank entry, adding one error; an empty message falls back to "Missing Value".
     */
    private boolean validateMandatory(FormData data, String elementName, String[] values, String message) {
        boolean result = true;
        
        if(message==null || (message!=null && message.isEmpty())){
            message = "Missing Value";
        }
        
        if(values == null ||  (values != null && values.length==0)){
            result = false;
            if(elementName != null){
                data.addFormError(elementName, message);
            }
        }else{
            for(String val : values){
                if(val == null || (val != null && val.trim().length() == 0)){
                    result = false;
                    data.addFormError(elementName, message);
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the MD5 digest of the input's bytes, encoded in the platform default charset, as 32
     * lowercase hex characters.
     */
    public static String getMd5(String input) 
    { 
        try { 
  
            // Static getInstance method is called with hashing MD5 
            MessageDigest md = MessageDigest.getInstance("MD5"); 
  
            // digest() method is called to calculate message digest 
            //  of an input digest() return array of byte 
            byte[] messageDigest = md.digest(input.getBytes()); 
  
            // Convert byte array into signum representation 
            BigInteger no = new BigInteger(1, messageDigest); 
  
            // Convert message digest into hex value 
            String hashtext = no.toString(16); 
            // BigInteger.toString drops leading zero digits, so a digest whose first byte is 0x0a
            // prints as 31 characters and gets one "0" prepended here to restore the fixed width
            // of 32.
            while (hashtext.length() < 32) { 
                hashtext = "0" + hashtext; 
            } 
            return hashtext; 
        }  
  
        // For specifying wrong message digest algorithms 
        catch (NoSuchAlgorithmException e) { 
            // Every Java platform must provide MD5, so this wrap into an unchecked exception is
            // not expected to be reached.
            throw new RuntimeException(e); 
        } 
    } 
}
