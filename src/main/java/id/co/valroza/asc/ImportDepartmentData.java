/*
 * Reads department rows from the first sheet of an .xls file attached to a workflow form record
 * and upserts them into the dir_department table. execute finds the uploaded file through the form
 * field named by the fieldId property, opens it with Apache POI and walks the data rows, turning
 * each cell into a value through cellEval. Each row is looked up by id: a match is updated in
 * place, otherwise a new row is inserted under a fixed organization id. cellEval reads the
 * evaluator field, which execute sets before the row loop, so it only works once a workbook has
 * been loaded.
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
import org.joget.plugin.base.DefaultApplicationPlugin;
import org.joget.workflow.model.WorkflowAssignment;

public class ImportDepartmentData extends DefaultApplicationPlugin {

    /**
     * Formula evaluator for the workbook being imported; execute sets it once per run and cellEval
     * uses it for every cell.
     */
    private FormulaEvaluator evaluator;
    /**
     * These statement and result-set fields are reassigned on every row, and the per-row finally
     * block closes whichever of them are non-null.
     */
    PreparedStatement psCekDepartment, psUpdateDepartment,
            psInsertDepartment = null;
    ResultSet rsDepartment = null;
    private static final Logger logger = Logger.getLogger(ImportDepartmentData.class.getName());

    @Override
    public Object execute(Map props) {

        // formDefId and fieldId come from the plugin's configured properties; without formDefId
        // the method opens a connection, imports nothing and returns null.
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
            if (formDefId != null) {
                FormData formData = new FormData();
                // The form record is keyed by the originating process id, so the file is looked up
                // on the record of the process that started the flow.
                String primaryKey = appService.getOriginProcessId(wfAssignment.getProcessId());
                formData.setPrimaryKeyValue(primaryKey);
                loadForm = appService.viewDataForm(appDef.getId(), appDef.getVersion().toString(), formDefId, null, null, null, formData, null, null);
                Element el = FormUtil.findElement(fieldId, loadForm, formData);
                // FileUtil turns the stored file name in the field value into the file saved for
                // this record.
                file = FileUtil.getFile(FormUtil.getElementPropertyValue(el, formData), loadForm, primaryKey);

                String path = file.getAbsolutePath();
                // Strips ".\" segments from Windows-style paths before opening, e.g.
                // C:\app\.\wflow\a.xls becomes C:\app\wflow\a.xls.
                path = path.replace(".\\", "");
                stream = new FileInputStream(path);
                // HSSFWorkbook reads the binary .xls format, and only the first sheet is imported.
                HSSFWorkbook workbook = new HSSFWorkbook(stream);
                HSSFSheet sheet = workbook.getSheetAt(0);
                evaluator = workbook.getCreationHelper().createFormulaEvaluator();
                Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, "start.........", "start.........");

                // Row 0 is treated as a header and skipped; getLastRowNum is a zero-based index,
                // so <= includes the last row, e.g. a header plus three data rows gives x = 1, 2,
                // 3.
                for (int x = 1; x <= sheet.getLastRowNum(); x++) {
                    HSSFRow row = sheet.getRow(x);
                    // rows without an id in the first column are skipped
                    if (row == null || cellEval(row.getCell(0)) == null) {
                        continue;
                    }

                    // Columns are fixed: A is id, B is name, C is description; a missing name or
                    // description cell becomes an empty string rather than null.
                    String id = cellEval(row.getCell(0)) != null ? cellEval(row.getCell(0)).toString() : "";
                    String name = cellEval(row.getCell(1)) != null ? cellEval(row.getCell(1)).toString() : "";
                    String description = cellEval(row.getCell(2)) != null ? cellEval(row.getCell(2)).toString() : "";
                    boolean cekDepartment = false;
                    // If the connection has been closed, the row is skipped without any log entry.
                    if (!con.isClosed()) {
                        try {
                            //cek
                            String queryCekDepartment = "SELECT * FROM dir_department WHERE id = ?";
                            psCekDepartment = con.prepareStatement(queryCekDepartment);
                            psCekDepartment.setString(1, id);
                            rsDepartment = psCekDepartment.executeQuery();
                            // Any row matching the id triggers an update with the sheet's name and
                            // description, and cekDepartment records the match so the insert below
                            // is skipped.
                            while (rsDepartment.next()) {
                                cekDepartment = true;
                                String updateQueryDepartment = "UPDATE dir_department SET `name`= ? ,`description`= ? WHERE `id`= ?";
                                psUpdateDepartment = con.prepareStatement(updateQueryDepartment);
                                psUpdateDepartment.setString(1, name);
                                psUpdateDepartment.setString(2, description);
                                psUpdateDepartment.setString(3, id);
                                psUpdateDepartment.executeUpdate();
                            }
                            //insert
                            if (!cekDepartment) {
                                // New departments are inserted under a fixed organization id; the
                                // connection stays in auto-commit mode, so each statement is
                                // committed as soon as it runs.
                                String insertQueryDepartment = "INSERT INTO dir_department (id,name,description,organizationId) VALUES (?,?,?,?)";
                                psInsertDepartment = con.prepareStatement(insertQueryDepartment);
                                psInsertDepartment.setString(1, id);
                                psInsertDepartment.setString(2, name);
                                psInsertDepartment.setString(3, description);
                                psInsertDepartment.setString(4, "Asahimas");
                                psInsertDepartment.executeUpdate();
                            }
                            
                        } catch (Exception ex) {
                            // A failure on one row is logged and the loop moves on to the next
                            // row, so the import can end up partial rather than all-or-nothing.
                            logger.log(Level.SEVERE, ex.getMessage(), ex);
                        } finally {
                            try {
                                if (rsDepartment != null) {
                                    rsDepartment.close();
                                }
                                if (psCekDepartment != null) {
                                    psCekDepartment.close();
                                }
                                if (psUpdateDepartment != null) {
                                    psUpdateDepartment.close();
                                }
                                if (psInsertDepartment != null) {
                                    psInsertDepartment.close();
                                }
                            } catch (SQLException ex) {
                                logger.log(Level.SEVERE, ex.getMessage());
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Errors outside the row loop, such as a missing file or an unreadable workbook, end
            // the import, and rows already written stay in the table.
            Logger.getLogger(ImportDepartmentData.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The connection and the file stream are both closed whether or not the import
            // succeeded.
            if (con != null) {
                try {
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
     * Converts a cell to a plain value: text as a String, numbers as formatted text, dates as Date
     * and booleans as Boolean; a missing cell gives null, which execute turns into a skipped row
     * or an empty string.
     */
    public Object cellEval(Cell cell) {
        Object obj = null;
        if (cell != null) {
            // evaluateInCell replaces a formula with its computed result, so the switch sees the
            // type of that result.
            switch (evaluator.evaluateInCell(cell).getCellType()) {
                case Cell.CELL_TYPE_STRING:
                    obj = cell.getStringCellValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        obj = cell.getDateCellValue();
                    } else {
                        // Numbers keep at most four decimals with no trailing zeros, so an id
                        // typed as 101 (stored as 101.0) becomes "101" and 3.14159 becomes
                        // "3.1416".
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
                    // Other types, such as blank, return the Cell object itself, so a present but
                    // blank cell is non-null and execute stores that object's toString.
                    obj = cell;
                    break;
            }
        }
        return obj;
    }

    @Override
    public String getName() {
        return "ASC Helpdesk - Import Department Data";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getDescription() {
        return "Used to Import Data Department From Ms.Excel File to Database";
    }

    @Override
    public String getLabel() {
        return "ASC Helpdesk - Import Department Data";
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        // The settings form is read from the plugin's bundled JSON resource, with labels taken
        // from the named message bundle.
        return AppUtil.readPluginResource(getClassName(), "/properties/ImportDepartmentData.json", null, true, "/messages/ImportDataSite");
    }
}
