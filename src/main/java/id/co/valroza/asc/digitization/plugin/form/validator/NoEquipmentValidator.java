/*
 * Joget form validator that rejects an equipment number already stored under the same parent
 * record. validate reads the field it is attached to and a second field whose id comes from the
 * "document" property. It then runs one of two SQL lookups that join equipment rows to their
 * parent rows. For a new record it checks for any match; for an edit it excludes the row whose id
 * is in the request's "id" parameter. A match adds the configured "message" as an error on the
 * field, and a blank number fails at once with a required-value error.
 */
package id.co.valroza.asc.digitization.plugin.form.validator;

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

public class NoEquipmentValidator extends FormValidator {

    @Override
    public boolean validate(Element element, FormData formData, String[] params) {
        // The "setupDataSource" bean from the Joget application context supplies the connections
        // for both lookups.
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String message = getPropertyString("message");
        // The "document" property holds the element id of the field whose value is bound as the
        // parent id (cpl.id) in the queries.
        String code_cpl = getPropertyString("document");

        String idNo = FormUtil.getElementParameterName(element);
        Element elementNo = FormUtil.findElement(idNo, element, formData);
        Element elementCpl = FormUtil.findElement(code_cpl, element, formData);
        String valueNo = FormUtil.getElementPropertyValue(elementNo, formData).trim();
        String valueCpl = FormUtil.getElementPropertyValue(elementCpl, formData);

        if (valueNo != null && !valueNo.trim().isEmpty()) {
            String queryAdd = "SELECT cpl.c_code_cpl,eq.c_no from app_fd_vcm_mst_equipment eq\n"
                    + "LEFT JOIN app_fd_vcm_mst_cpl cpl on\n"
                    + "cpl.id=eq.c_parent_id\n"
                    + "where cpl.id =? and eq.c_no = ? ";
            // Same lookup plus eq.id != ?, so the record being edited is not counted as a
            // duplicate of itself.
            String queryUpdate = "SELECT cpl.c_code_cpl,eq.c_no from app_fd_vcm_mst_equipment eq\n"
                    + "LEFT JOIN app_fd_vcm_mst_cpl cpl on\n"
                    + "cpl.id=eq.c_parent_id\n"
                    + "where cpl.id=? and eq.c_no = ? AND eq.id != ?";
            // When editing an existing record, exclude it from the duplicate check
            if (formData.getRequestParameter("id") != null && !"".equals(formData.getRequestParameter("id"))) {
                try (Connection con = ds.getConnection();
                        PreparedStatement ps = con.prepareStatement(queryUpdate);) {
                    ps.setString(1, valueCpl);
                    ps.setString(2, valueNo);
                    ps.setString(3, formData.getRequestParameter("id"));
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            // One matching row is enough, and the error is keyed by the field's
                            // parameter name so it appears on that field.
                            formData.addFormError(idNo, message);
                        }
                    }
                    con.close();
                } catch (SQLException ex) {
                    // A SQL failure is only logged and adds no error, so the value passes unless
                    // another error already exists.
                    LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
                }
            } else {
                try (Connection con = ds.getConnection();
                        PreparedStatement ps = con.prepareStatement(queryAdd);) {
                    ps.setString(1, valueCpl);
                    ps.setString(2, valueNo);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            formData.addFormError(idNo, message);
                        }
                    }
                    con.close();
                } catch (SQLException ex) {
                    LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
                }
            }
        } else {
            formData.addFormError(idNo, "Missing required value");
            return false;
        }

        // Checks every error collected in formData, not only this field's, so an error added
        // earlier by another validator also makes this return false.
        return formData.getFormErrors().isEmpty();

    }

    @Override
    public String getName() {
        return "No Equipment Validator";
    }

    @Override
    public String getVersion() {
        return "7.0.0";
    }

    @Override
    public String getDescription() {
        return "Validator for No Equipment in each Document";
    }

    @Override
    public String getLabel() {
        return "No Equipment Validator";
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "properties/NoEquipmentValidator.json");
    }

}
