/*
 * Removes one user account named by the dataVCID request parameter and answers with an XML status
 * code and an empty body. OK follows when the user manager returns the removed model.
 * UNKNOWN_ERROR follows otherwise, and an error notification is attached only if the removal threw
 * an SQLException.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.www.CorbitServlet;

/**
 * Deletes user
 */
public class APIDeleteUser extends AFTRequest {

    @Override
    public void executeImpl() throws IOException, TransformerException {
        StringBuffer strResponse = new StringBuffer();
        // A missing parameter defaults to "---", which the manager then looks up as is.
        String strDataVCID = getParameter("dataVCID", "---");

        // Delete
        CorbitUserModel mod = null;
        HttpErrorNotification error = null;
        try {
            // The VCID of the user making the request is recorded with the removal, or "unknown"
            // when no user is attached.
            mod = CorbitServer.getUserManager().removeComponent(strDataVCID, getRequester().getUser() == null ? "unknown" : getRequester().getUser().getVCID());
        } catch (SQLException e) {
            log(Level.SEVERE, "Error when removing user", e);
            error = CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
        }

        // Response
        if (mod != null) {
            log(Level.FINER, "Deleted ", mod);
            getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
        } else {
            // An SQL failure leaves mod null too, so this warning is also logged after the severe
            // entry.
            log(Level.WARNING, "Could not find component with VCID <b>", strDataVCID, "</b>");
            getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), strResponse.toString(), error);
        }

        // Memory
        strResponse = null;
        strDataVCID = null;
        mod = null;
        error = null;
    }

}
