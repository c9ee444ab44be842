/*
 * Serves, as a plugin web service, the time elapsed since a help request was created. `webService`
 * takes the `j_processId` request parameter and looks up the matching `app_fd_help_request` row.
 * It writes the computed DURATION text, or "-" when no value is found, straight into the response
 * as plain text. The element itself renders nothing and has no configurable properties.
 */
package id.co.valroza.asc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.joget.apps.app.service.AppUtil;
import org.joget.apps.form.model.Element;
import org.joget.apps.form.model.FormData;
import org.joget.plugin.base.PluginWebSupport;

public class SLADuration extends Element implements PluginWebSupport {

    private final static Logger logger = Logger.getLogger(SLADuration.class.getName());

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getLabel() {
        return "SLA Duration Plugin";
    }

    @Override
    public String getPropertyOptions() {
        // Null means the element offers no property form.
        return null;
    }

    @Override
    public String getDescription() {
        return "SLA Duration plugin to fill element textfield";
    }

    @Override
    public String getName() {
        return "SLA Duration Plugin";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void webService(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        logger.log(Level.INFO, "Start Plugin SLA Duration");
        // Stays null unless a matching row is read; null leads to "-" in the response.
        String result = null;

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
            // Without this parameter no connection is opened and the response is "-".
            String processId = req.getParameter("j_processId");
            if (processId != null) {
                con = ds.getConnection();
                // elapsed time since the request was created, as days, hours and minutes
                String query = "SELECT  CONCAT(TIMESTAMPDIFF(DAY,R.dateCreated,now()),' Hari ', TIMESTAMPDIFF(HOUR,R.dateCreated,now())-TIMESTAMPDIFF(DAY,R.dateCreated,now())*24,' Jam ', TIMESTAMPDIFF(MINUTE,R.dateCreated,now())-TIMESTAMPDIFF(HOUR,R.dateCreated,now())*60,' Menit ') DURATION FROM app_fd_help_request R WHERE R.id = ? ORDER BY now() DESC";
                // Each part subtracts the larger unit. For example, a request created 3030 minutes
                // ago gives 2 days, 50 − 2·24 = 2 hours and 3030 − 50·60 = 30 minutes, and the
                // text ends with a trailing space.
                ps = con.prepareStatement(query);

                // The request parameter is matched against the id column of the help request
                // table.
                ps.setString(1, processId);

                rs = ps.executeQuery();

                // If several rows match, only the first one is read.
                if (rs.next()) {

                    result = rs.getString("DURATION");

                }
            }

        } catch (SQLException e) {
            logger.log(Level.INFO, "Error " + e.getMessage());
        } finally {
            try {
                // do closing of connections and cleanup here
                if (rs != null) {
                    rs.close();
                    rs = null;
                }

                if (ps != null) {
                    ps.close();
                    ps = null;
                }

                if (con != null) {
                    con.close();
                    con = null;
                }
                logger.log(Level.INFO, "End Plugin SLA Duration");
            } catch (SQLException e) {
                logger.log(Level.INFO, "Error " + e.getMessage());
            }

        }
        // The response is written after cleanup; it is "-" when the parameter is absent, no row
        // matches, DURATION is null or an SQL error occurred.
        if (result != null) {
            res.getWriter().append(result);
        } else {
            res.getWriter().append("-");
        }

    }

    @Override
    public String renderTemplate(FormData formData, Map dataModel) {
        // Returns null, so this element produces no form markup of its own.
        return null;
    }

}
