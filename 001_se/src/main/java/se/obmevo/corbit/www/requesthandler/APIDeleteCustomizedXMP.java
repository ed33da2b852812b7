/*
 * Removes one customized XMP entry named by the dataVCID request parameter and answers OK or
 * UNKNOWN_ERROR with an empty XML body. The status depends only on whether the manager returns a
 * removed model.
 */
package se.obmevo.corbit.www.requesthandler;

import com.pelbera.http.HttpErrorNotification;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;

/**
 * Deletes XMP data specified by query parameter
 */
public class APIDeleteCustomizedXMP extends AFTRequest {

    @Override
    public void executeImpl() throws IOException, TransformerException {
        StringBuffer strResponse = new StringBuffer();
        String strDataVCID = getParameter("dataVCID", "---");

        // Delete
        XMPModel mod = null;
        HttpErrorNotification error = null;
        // No SQLException is handled around this call, so the error notification passed below
        // stays null. The acting user's VCID, or "unknown" when there is none, is sent along with
        // the removal.
        mod = CorbitServer.getCustomXMPManager().removeDataWithVCID(strDataVCID, getRequester().getUser() == null ? "unknown" : getRequester().getUser().getVCID());

        // Response
        if (mod != null) {
            log(Level.FINER, "Deleted ", mod);
            getRequester().responseAppXML(FileTrainResponseCode.OK.getCode(), strResponse.toString());
        } else {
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
