/*
 * Imports users from the first sheet of an .xls file attached to a workflow form record into the
 * dir_user, dir_employment and dir_user_role tables. execute locates the uploaded file through the
 * configured form field, reads the data rows through cellEval and looks up each username in
 * dir_user. Existing users only get their first name, last name and email updated. New users get a
 * user row, an employment row linking them to the department in column F, and a default role.
 * Auto-commit is switched off for the run and switched back on before the connection is closed.
 */
package id.co.valroza.asc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.joget.apps.app.model.AppDefinition;
import org.joget.apps.app.service.AppService;
import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.Form;
import org.joget.apps.form.model.FormData;
import org.joget.apps.form.service.FileUtil;
import org.joget.apps.form.service.FormUtil;
import org.joget.commons.util.UuidGenerator;
import org.joget.plugin.base.DefaultApplicationPlugin;
import org.joget.workflow.model.WorkflowAssignment;

public class ImportUserData extends DefaultApplicationPlugin {

    /**
     * Formula evaluator for the workbook being read; execute sets it before the row loop and
     * cellEval needs it for every cell.
     */
    private FormulaEvaluator evaluator;
    /**
     * Statement and result-set fields are reassigned on each row, and the per-row finally block
     * closes any that are non-null.
     */
    PreparedStatement psCekUser, psUpdateUser, psInsertUser, psInsertEmployment, psInsertUserRole = null;
    ResultSet rsUser = null;
    /**
     * Logs under the department importer's logger name, so messages from both importers appear
     * under one logger.
     */
    private static final Logger logger = Logger.getLogger(ImportDepartmentData.class.getName());

    @Override
    public Object execute(Map props) {

        // Without formDefId nothing is read; a connection is still opened and closed, and the
        // method returns null.
        String formDefId = (String) props.get("formDefId");
        String fieldId = (String) props.get("fieldId");
        WorkflowAssignment wfAssignment = (WorkflowAssignment) props.get("workflowAssignment");
        AppService appService = (AppService) AppUtil.getApplicationContext().getBean("appService");

        Connection con = null;
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        File file = null;
        Form loadForm = null;
        FileInputStream stream = null;

        AppDefinition appDef = AppUtil.getCurrentAppDefinition();

        try {
            con = ds.getConnection();
            // each row's user, employment and role are committed together
            con.setAutoCommit(false);
            if (formDefId != null) {
                FormData formData = new FormData();
                // The form record is keyed by the originating process id, so the uploaded file is
                // taken from the record of the process that started the flow.
                String primaryKey = appService.getOriginProcessId(wfAssignment.getProcessId());
                formData.setPrimaryKeyValue(primaryKey);
                loadForm = appService.viewDataForm(appDef.getId(), appDef.getVersion().toString(), formDefId, null, null, null, formData, null, null);
                Element el = FormUtil.findElement(fieldId, loadForm, formData);
                file = FileUtil.getFile(FormUtil.getElementPropertyValue(el, formData), loadForm, primaryKey);

                String path = file.getAbsolutePath();
                path = path.replace(".\\", "");
                stream = new FileInputStream(path);
                HSSFWorkbook workbook = new HSSFWorkbook(stream);
                HSSFSheet sheet = workbook.getSheetAt(0);
                evaluator = workbook.getCreationHelper().createFormulaEvaluator();
                Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, "start.........", "start.........");

                // Row 0 is a header; getLastRowNum is zero-based, so <= reaches the last row, e.g.
                // a header plus 50 users gives x = 1 to 50.
                for (int x = 1; x <= sheet.getLastRowNum(); x++) {
                    HSSFRow row = sheet.getRow(x);
                    // rows without an employee number in the first column are skipped
                    if (row == null || cellEval(row.getCell(0)) == null) {
                        continue;
                    }

                    // Columns are fixed: A employee number, B username, C first name, D last name,
                    // E email, F department id; a missing cell becomes an empty string.
                    String nip = cellEval(row.getCell(0)) != null ? cellEval(row.getCell(0)).toString() : "";
                    String username = cellEval(row.getCell(1)) != null ? cellEval(row.getCell(1)).toString() : "";
                    String firstName = cellEval(row.getCell(2)) != null ? cellEval(row.getCell(2)).toString() : "";
                    String lastName = cellEval(row.getCell(3)) != null ? cellEval(row.getCell(3)).toString() : "";
                    String email = cellEval(row.getCell(4)) != null ? cellEval(row.getCell(4)).toString() : "";
                    String departmentId = cellEval(row.getCell(5)) != null ? cellEval(row.getCell(5)).toString() : "";
                    boolean cekUser = false;
                    // A closed connection makes the row be skipped without logging.
                    if (!con.isClosed()) {
                        try {
                            //cek User
                            String queryCekUser = "SELECT * FROM dir_user WHERE username = ?";
                            psCekUser = con.prepareStatement(queryCekUser);
                            psCekUser.setString(1, username);
                            rsUser = psCekUser.executeQuery();
                            // Users are matched by username, so for an existing user the employee
                            // number and department in columns A and F are not applied; only the
                            // name and email change.
                            while (rsUser.next()) {
                                cekUser = true;
                                String updateQueryUser = "UPDATE dir_user SET `firstName`= ? ,`lastName`= ? ,`email`= ? WHERE `username`= ? ";
                                psUpdateUser = con.prepareStatement(updateQueryUser);
                                psUpdateUser.setString(1, firstName);
                                psUpdateUser.setString(2, lastName);
                                psUpdateUser.setString(3, email);
                                psUpdateUser.setString(4, username);
                                psUpdateUser.executeUpdate();
                            }
                            if (!cekUser) {
                                // A new user gets an id equal to the username, a password stored
                                // as the MD5 of a fixed literal, active set to 1 and timeZone set
                                // to 0.
                                String insertQueryUser = "INSERT INTO dir_user (`id`,`username`,`password`,`firstName`,`lastName`,`email`,`active`,`timeZone`) VALUES ( ? , ? ,MD5('DEFAULT_PASSWORD_PLACEHOLDER'), ? , ? , ? ,'1','0')";
                                psInsertUser = con.prepareStatement(insertQueryUser);
                                psInsertUser.setString(1, username);
                                psInsertUser.setString(2, username);
                                psInsertUser.setString(3, firstName);
                                psInsertUser.setString(4, lastName);
                                psInsertUser.setString(5, email);
                                psInsertUser.executeUpdate();
                                UuidGenerator uuid = UuidGenerator.getInstance();
                                // The employment row gets a fresh UUID as its id, while userId
                                // reuses the username, which matches the id just given to
                                // dir_user.
                                String employmentId = uuid.getUuid();
                                // The department id from column F is written as given, under the
                                // same fixed organization id used for imported departments.
                                String InsertQueryEmployment = "INSERT INTO dir_employment(`id`,`userId`,`employeeCode`,`departmentId`,`organizationId`) VALUES( ? , ? , ? , ? ,'Asahimas')";
                                psInsertEmployment = con.prepareStatement(InsertQueryEmployment);
                                psInsertEmployment.setString(1, employmentId);
                                psInsertEmployment.setString(2, username);
                                psInsertEmployment.setString(3, nip);
                                psInsertEmployment.setString(4, departmentId);
                                psInsertEmployment.executeUpdate();
                                // Every newly inserted user gets the ROLE_USER role; existing
                                // users keep whatever roles they already have.
                                String InsertQueryUserRole = "INSERT INTO dir_user_role(`roleId`,`userId`) VALUES('ROLE_USER', ? )";
                                psInsertUserRole = con.prepareStatement(InsertQueryUserRole);
                                psInsertUserRole.setString(1, username);
                                psInsertUserRole.executeUpdate();

                            }
                            // The commit comes once per row, after either the update or all three
                            // inserts, so a failure in the employment or role insert also undoes
                            // the new dir_user row.
                            con.commit();

                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                            // Rollback discards only this row's uncommitted statements; earlier
                            // rows stay committed and the loop continues with the next row.
                            con.rollback();
                        } finally {
                            try {
                                if (rsUser != null) {
                                    rsUser.close();
                                }
                                if (psCekUser != null) {
                                    psCekUser.close();
                                }
                                if (psUpdateUser != null) {
                                    psUpdateUser.close();
                                }
                                if (psInsertUser!= null) {
                                    psInsertUser.close();
                                }
                                if (psInsertEmployment!= null) {
                                    psInsertEmployment.close();
                                }
                                if (psInsertUserRole!= null) {
                                    psInsertUserRole.close();
                                }
                            } catch (SQLException ex) {
                                logger.log(Level.SEVERE, ex.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures before or outside the row loop, such as an unreadable workbook, stop the
            // import, but rows already committed remain.
            Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (con != null) {
                try {
                    // Auto-commit is switched back on before closing, which returns the connection
                    // to its default mode.
                    con.setAutoCommit(true);
                    con.close();
                } catch (SQLException ex) {
                    Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return null;
    }

    /**
     * Turns a cell into a plain value: a String for text, formatted text for numbers, a Date for
     * date-formatted numbers and a Boolean for booleans; null only when the cell is missing.
     */
    public Object cellEval(Cell cell) {
        Object obj = null;
        if (cell != null) {
            // evaluateInCell writes a formula's result into the cell, so the switch branches on
            // the type of that result.
            switch (evaluator.evaluateInCell(cell).getCellType()) {
                case Cell.CELL_TYPE_STRING:
                    obj = cell.getStringCellValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        obj = cell.getDateCellValue();
                    } else {
                        // Keeps up to four decimals and drops trailing zeros, so an employee
                        // number typed as 12345 (stored as 12345.0) becomes "12345" and 2.50
                        // becomes "2.5".
                        DecimalFormat myFormatter = new DecimalFormat("0.####");
                        obj = myFormatter.format(cell.getNumericCellValue());
                    }
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    obj = cell.getBooleanCellValue();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    obj = evaluator.evaluateFormulaCell(cell);
                    break;
                case Cell.CELL_TYPE_ERROR:
                    obj = cell.getErrorCellValue();
                    break;
                default:
                    // Blank and other types return the Cell itself, so a present but empty cell is
                    // non-null, and its toString is what execute stores.
                    obj = cell;
                    break;
            }
        }
        return obj;
    }

    @Override
    public String getName() {
        return "ASC Helpdesk - Import User Data";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getDescription() {
        return "Used to Import Data User From Ms.Excel File to Database";
    }

    @Override
    public String getLabel() {
        return "ASC Helpdesk - Import User Data";
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        // The settings form is read from this plugin's bundled JSON resource, with labels from the
        // named message bundle.
        return AppUtil.readPluginResource(getClassName(), "/properties/ImportUserData.json", null, true, "/messages/ImportDataSite");
    }
}
