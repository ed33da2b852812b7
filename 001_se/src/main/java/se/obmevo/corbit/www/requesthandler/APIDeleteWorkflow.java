/*
 * Removes one workflow named by the dataVCID request parameter through the workflow manager and
 * answers with an XML status code and an empty body. OK is sent when a removed model comes back.
 * UNKNOWN_ERROR is sent when none does, with an error notification only when an SQLException was
 * caught.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.www.CorbitServlet;

/**
 * Deletes workflow
 */
public class APIDeleteWorkflow extends AFTRequest {

    @Override
    public void executeImpl() throws IOException, TransformerException {
        StringBuffer strResponse = new StringBuffer();
        // A request without this parameter yields "---", which reaches removeWorkflow unchanged.
        String strDataVCID = getParameter("dataVCID", "---");

        // Delete
        ServerWorkflowModel mod = null;
        HttpErrorNotification error = null;
        try {
            // The requester's VCID is passed as the actor, or "unknown" when there is no user on
            // the request.
            mod = CorbitServer.getWorkflowManager().removeWorkflow(strDataVCID, getRequester().getUser() == null ? "unknown" : getRequester().getUser().getVCID());
        } catch (SQLException e) {
            log(Level.SEVERE, "Error when removing workflow", e);
            error = CorbitServlet.createResponseUnknownError(getRequester().getLocale(), e);
        }

        // Response
        if (mod != null) {
            log(Level.FINER, "Deleted ", mod);
            getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
        } else {
            // A caught SQL failure also lands here because mod stays null, so this warning is
            // logged as well.
            log(Level.WARNING, "Could not find workflow with VCID <b>", strDataVCID, "</b>");
            getRequester().responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), strResponse.toString(), error);
        }

        // Memory
        strResponse = null;
        strDataVCID = null;
        mod = null;
        error = null;
    }

}
