/*
 * Answers two questions about a user from the CMTS employee table: whether any stored position of
 * the user is in a ";"-separated list, and whether the user has no employee row at all. Each
 * method opens its own connection from the "setupDataSource" bean. Each returns false when the
 * query fails, because the error is only logged.
 */
package id.co.valroza.asc.cmts.plugin.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

/**
 * Looks up the CMTS positions of a user.
 */
public class PermissionDao {

    /** True when the user's position is one of the ";"-separated positions. */
    public boolean getAuthorize(String username, String positions) {
        boolean result = false;
        // Tokens are kept exactly as written, so "A; B" allows "A" and " B". A null positions
        // argument fails here, before any query runs.
        List<String> allowed = Arrays.asList(positions.split(";"));
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT c_position FROM app_fd_cmts_employee WHERE c_username = ?";
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            ps.setString(1, username);
            try (ResultSet rs = ps.executeQuery()) {
                // The loop goes on after a match, so a single matching row among several makes the
                // result true.
                while (rs.next()) {
                    // The match is exact and case-sensitive; a null position never matches.
                    if (allowed.contains(rs.getString("c_position"))) {
                        result = true;
                    }
                }
            }
        } catch (SQLException ex) {
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        return result;
    }

    /** True when the user has no position at all. */
    public boolean isOthers(String username) {
        boolean result = false;
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT c_username FROM app_fd_cmts_employee WHERE c_username = ?";
        try (Connection con = ds.getConnection();
                PreparedStatement ps = con.prepareStatement(query);) {
            ps.setString(1, username);
            try (ResultSet rs = ps.executeQuery()) {
                // Any row at all, even one with an empty position, gives false; true comes only
                // from an empty result.
                result = !rs.next();
            }
        } catch (SQLException ex) {
            // The result stays false on failure, so a failed lookup reports the user as having a
            // row.
            LogUtil.error(getClass().getName(), ex, "Error : " + ex.getMessage());
        }
        return result;
    }
}
