/*
 * Answers whether a NIK exists in the Android sign-up table, opening one connection per call from
 * the platform's setupDataSource bean.
 */
package id.co.valroza.asc.sp.plugin.form.validator.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

public class NIKValidatorDao {

    /**
     * Returns true only if the query finds at least one row whose c_nik equals the argument. No
     * match, or any SQLException (logged at info level), gives false.
     */
    public boolean checkNIK(String nik) {

        boolean checkResult = false;
        
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        
        String query = "select c_nik as nik\n"
                + "from app_fd_sp_signup_android where c_nik=?";
        
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            ps.setString(1, nik);
            try {
                // This ResultSet is released when the outer try-with-resources closes the
                // PreparedStatement it came from, because JDBC closes a statement's results along
                // with it.
                ResultSet result = ps.executeQuery();
                if (result.next()) {
                    checkResult = true;
                }
            } catch (SQLException e) {
                LogUtil.info(getClass().getName(), "Error message di sini : " + e.getMessage());
            }

        } catch (SQLException sqlException) {
            LogUtil.info(getClass().getName(), "Error message di sini : " + sqlException.getMessage());
        }
        return checkResult;
    }
}
