/*
 * Checks a form before it is submitted. When the root form's "status" field reads "Preparation"
 * (in any letter case), fourteen fields are looked up by id and read from the submitted data. Each
 * field that is empty adds a line to one combined error message. That message is attached to the
 * validated element through formData, and validation fails. In any other status, or when every
 * field has a value, validation passes. The metadata methods report one fixed name.
 */
package id.co.valroza.asc.cmts.plugin;

import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.model.FormValidator;
import org.joget.apps.form.service.FormUtil;

public class MandatorySubmit extends FormValidator{
    /**
     * getName, getDescription and getLabel all return this public, non-final static, so
     * reassigning it changes what all three report.
     */
    public static String pluginName = "ASC - CMTS - Mandatory Submit";
     public String getName() {
         return pluginName;
    }
     public String getVersion() {
        return "1.0.0";
    }     
    public String getDescription() {
     return pluginName;
}
     public String getLabel() {
        return pluginName;
    }
    public String getClassName() {
             return getClass().getName();
     }
    /**
     * No property options are defined here; null is returned instead of a definition.
     */
    public String getPropertyOptions() {
           return null;
    }
	@Override
	public boolean validate(Element element, FormData formData, String[] values) {
		boolean result = true;
		String notifikasi = "";
		// Errors are keyed by this parameter name, so the combined message shows against the
		// element that carries the validator.
		String idForm = FormUtil.getElementParameterName(element);
		
		//Get the active record step	
        Form form = FormUtil.findRootForm(element);
        Element elStatus = FormUtil.findElement("status", form, formData);
        String status = FormUtil.getElementPropertyValue(elStatus, formData);
        // Only this status triggers the checks. For example, "preparation" matches, while
        // "Submitted" skips straight to returning true.
        if(status.equalsIgnoreCase("Preparation")) {
        	//untuk idelement date
	        Element elDate = FormUtil.findElement("date", form, formData);
	        String date = FormUtil.getElementPropertyValue(elDate, formData);
	        
	        //untuk idelement source code
	        Element elSourceCode = FormUtil.findElement("source_code", form, formData);
	        String sourceCode = FormUtil.getElementPropertyValue(elSourceCode, formData);
	        
	        //untuk idelement kind of job
	        Element elKindOfJob = FormUtil.findElement("kind_of_job", form, formData);
	        String kindOfJob = FormUtil.getElementPropertyValue(elKindOfJob, formData);
	        
	        //untuk idelement plant
	        Element elPlant = FormUtil.findElement("plant", form, formData);
	        String plant = FormUtil.getElementPropertyValue(elPlant, formData);
	        
	        //untuk idelement area
	        Element elArea = FormUtil.findElement("area", form, formData);
	        String area = FormUtil.getElementPropertyValue(elArea, formData);
	        
	        //untuk idelement title
	        Element elTitle = FormUtil.findElement("title", form, formData);
	        String title = FormUtil.getElementPropertyValue(elTitle, formData);
	        
	        //untuk idelement hazard class
	        Element elHazardClass = FormUtil.findElement("hazard_class", form, formData);
	        String hazardClass = FormUtil.getElementPropertyValue(elHazardClass, formData);
	        
	        //untuk idelement due date
	        Element elDueDate = FormUtil.findElement("due_date", form, formData);
	        String dueDate = FormUtil.getElementPropertyValue(elDueDate, formData);

	        //untuk idelement responsibility
	        Element elResponsibility = FormUtil.findElement("responsibility", form, formData);
	        String responsibility = FormUtil.getElementPropertyValue(elResponsibility, formData);
	        
	        //untuk idelement safcoord name
	        Element elSafcoordVariable = FormUtil.findElement("safcoord_variable", form, formData);
	        String safcoordVariable = FormUtil.getElementPropertyValue(elSafcoordVariable, formData);
	        
	        //untuk idelement Division
	        Element elDivision = FormUtil.findElement("division", form, formData);
	        String division = FormUtil.getElementPropertyValue(elDivision, formData);
	        
	        //untuk idelement category
	        Element elCategory = FormUtil.findElement("category", form, formData);
	        String category = FormUtil.getElementPropertyValue(elCategory, formData);
	        
	        //untuk idelement sub category
	        Element elSubCategory = FormUtil.findElement("sub_category", form, formData);
	        String subCategory = FormUtil.getElementPropertyValue(elSubCategory, formData);
	        
	        //untuk idelement founder
	        Element elFounder = FormUtil.findElement("founder", form, formData);
	        String founder = FormUtil.getElementPropertyValue(elFounder, formData);
	        
	        // One line is collected per missing field, in the fixed order of the checks below.
	        // Each line ends with "<br/>" so the messages are separated when shown.
	        StringBuilder errorNotif = new StringBuilder();
	        // Calling equalsIgnoreCase on the "" literal means a null value compares false and is
	        // not reported. Only an exactly empty string counts as missing, so a value of spaces
	        // passes. For example, an empty date and an empty title give "Date is required
	        // <br/>Title is required <br/>".
	        if("".equalsIgnoreCase(date)) {
				errorNotif.append("Date is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(sourceCode)) {
				errorNotif.append("Source Code is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(kindOfJob)) {
				// The message calls this field Term Of Work, although its element id is
				// kind_of_job.
				errorNotif.append("Term Of Work is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(plant)) {
				errorNotif.append("Plant is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(area)) {
				errorNotif.append("Area is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(title)) {
				errorNotif.append("Title is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(hazardClass)) {
				errorNotif.append("Hazard Class Code is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(dueDate)) {
				errorNotif.append("Due Date is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(responsibility)) {
				errorNotif.append("Responsibility is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(safcoordVariable)) {
				// The message names two roles for the single safcoord_variable field.
				errorNotif.append("Saf Coord Name / Manager Name is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(division)) {
				errorNotif.append("Division is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(category)) {
				errorNotif.append("Category is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(subCategory)) {
				errorNotif.append("Sub Category is required <br/>");
				result = false;
			}
	        
	        if("".equalsIgnoreCase(founder)) {
				errorNotif.append("Founder is required <br/>");
				result = false;
			}
	       
	        // result stays true unless at least one check above cleared it. A single addFormError
	        // call then carries every collected message at once.
	        if(!result) {
				formData.addFormError(idForm, errorNotif.toString());
				return false;
			}
        }
		// This returns true both when the status is not Preparation and when all fourteen fields
		// were non-empty.
		return result;
	}

}
