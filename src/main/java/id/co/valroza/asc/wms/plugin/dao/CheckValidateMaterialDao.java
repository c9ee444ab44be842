package id.co.valroza.asc.wms.plugin.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

/**
 * Each check is false when the size dimension and basic material pair is found, true otherwise.
 */
public class CheckValidateMaterialDao {

    /** False when the material master already holds the pair. */
    public boolean checkRsppMaterialExist(String sizeDimension, String basicMaterial) {
        return !exists("SELECT c_size_dimension FROM app_fd_wms_rspp_material WHERE c_size_dimension = ? AND c_basic_material = ?",
                sizeDimension, basicMaterial);
    }

    /** False when a Pending material request holds the pair. */
    public boolean checkInvMaterialExist(String sizeDimension, String basicMaterial) {
        return !exists("SELECT c_size_dimension FROM app_fd_wms_inv_material WHERE c_size_dimension = ? AND c_basic_material = ? AND c_status = 'Pending'",
                sizeDimension, basicMaterial);
    }

    private boolean exists(String query, String sizeDimension, String basicMaterial) {
        boolean result = false;
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            ps.setString(1, sizeDimension);
            ps.setString(2, basicMaterial);
            try (ResultSet rs = ps.executeQuery()) {
                result = rs.next();
            }
        } catch (SQLException ex) {
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        return result;
    }
}
