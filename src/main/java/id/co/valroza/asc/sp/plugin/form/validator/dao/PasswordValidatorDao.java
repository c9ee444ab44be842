/*
 * Fetches the stored password column for a given NIK from the Android sign-up table, using a
 * connection from the setupDataSource bean.
 */
package id.co.valroza.asc.sp.plugin.form.validator.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

public class PasswordValidatorDao {
    
    /**
     * Returns c_password from the first matching row. With no row, or on an SQLException logged at
     * info level, it returns the empty string it starts with. If several rows share the NIK, only
     * the first one the database returns is used.
     */
    public String getOldPassword(String nik){
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        
        String result = "";
        
        String query = "select c_password as old_password\n"
                + "from app_fd_sp_signup_android\n"
                + "where c_nik = ?";
        
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);){
            ps.setString(1, nik); 
            try (ResultSet rs = ps.executeQuery();) {
                 if (rs.next()) {
                    result = rs.getString("old_password");
                }
            }
        } catch (SQLException ex) {
            LogUtil.info(getClass().getName(), "Error message di sini : " + ex.getMessage());
        }
            

        return result;
    } 
    
}
