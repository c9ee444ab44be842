/*
 * Checks login data against the app_fd_dca_mstr_signup table through the platform's
 * setupDataSource. Each method fetches the row for a username with a parameterized query and opens
 * and closes its own connection. cekUserlogin and cekUserNewPassword hash the supplied password
 * with SHA-256 and compare the hex text with c_password or c_new_password. cekChangePassword reads
 * the column that tells the caller which of the two to use. SQL errors are logged and become the
 * method's no-match value instead of an exception.
 */
package id.co.valroza.asc.maintenance.plugin.dao;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.commons.util.LogUtil;

public class AuthDao {

    /**
     * Returns the row id on a match and null otherwise: no row, wrong password, hashing failure or
     * SQL error. Only the first row returned for the username is examined.
     */
    public String cekUserlogin(String username, String password) {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT * FROM app_fd_dca_mstr_signup WHERE c_username = ? ";
        String id = null;
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String pwd_db = rs.getString("c_password");
                    String hashedPassword = hashPassword(password);
                    if (pwd_db != null && pwd_db.equals(hashedPassword)) {
                        id = rs.getString("id");
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.error(getClass().getName(), e, "Error cekUserlogin: " + e.getMessage());
        }
        return id;
    }

    /**
     * Matches cekUserlogin except for two things: it reads c_new_password, and it returns an empty
     * string instead of null when nothing matches.
     */
    public String cekUserNewPassword(String username, String password) {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT * FROM app_fd_dca_mstr_signup WHERE c_username = ? ";
        String id = "";
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String pwd_db = rs.getString("c_new_password");
                    String hashedPassword = hashPassword(password);
                    if (pwd_db != null && pwd_db.equals(hashedPassword)) {
                        id = rs.getString("id");
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.error(getClass().getName(), e, "Error cekUserlogin: " + e.getMessage());
        }
        return id;
    }

    /**
     * Returns c_change_password, or an empty string when the row is missing, the column is null or
     * the query fails. The caller cannot tell these cases apart.
     */
    public String cekChangePassword(String username) {
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        String query = "SELECT * FROM app_fd_dca_mstr_signup WHERE c_username = ? ";
        String pwd_db = "";
        try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, username);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    pwd_db = rs.getString("c_change_password");
                    if (pwd_db == null) {
                        pwd_db = "";
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.error(getClass().getName(), e, "Error cekUserlogin: " + e.getMessage());
        }

        return pwd_db;
    }

    private String hashPassword(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so a non-ASCII password matches only if
            // the stored hash was made with the same charset.
            byte[] messageDigest = md.digest(password.getBytes());
            BigInteger no = new BigInteger(1, messageDigest);
            String hashtext = no.toString(16);
            // BigInteger drops leading zero digits. A digest whose first byte is 0x0a prints as 63
            // hex characters and gets one "0" added in front to reach the fixed 64. toString(16)
            // gives lowercase letters, so stored hashes must be lowercase to compare equal.
            while (hashtext.length() < 64) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error(getClass().getName(), e, "Error hashing password: " + e.getMessage());
            // A null result never equals a stored value, so both callers treat it as a wrong
            // password.
            return null;
        }
    }
}
