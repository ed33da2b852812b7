package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.FileUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.FTFile;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.corbit.core.ServerAction;

/**
 * Text file creation action
 *
 */
public class ServerActionTextFile extends ActionTextFileModel implements ServerAction
{
    /**
     * Macro expansion happens on both the text and the encoding name before writing.
     */
    private static final long serialVersionUID = 1L;

    /*****
     * Does the handling of the action
     *
     * @param handler            Handler model
     * @param fileSource         Source file
     * @param fileDestination    Destination file to write the text to
     * @param item               Item wrapper
     *
     * @return                   True if success
     */
    private boolean doHandle(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item) throws IOException, ParseException
    {
        boolean fSuccess = false;
        String strText = getTextContent();
        String strEnc = getTextEncoding();
        // The encoding is expanded too, so it may come from item macros; an unknown name makes
        // Charset.forName throw an unchecked exception that is caught below.
        strText = CorbitMacroUtil.parseMacroText(strText, null, handler, item);
        strEnc = CorbitMacroUtil.parseMacroText(strEnc, null, handler, item);

        if (fileDestination != null)
        {
            handler.log(Level.FINE, "Creates text file <b>"+fileDestination+"</b>");
            // Writes the whole text in one call, appending or replacing by the model's setting.
            FileUtil.writeFile(fileDestination.getLocalFile().toPath(), strText, Charset.forName(strEnc), isAppendText());
            fSuccess = true;
        }
        else
        {
            log(Level.WARNING, "No file destination for text action");
        }

        strText = null;
        strEnc = null;
        return fSuccess;
    }

    @Override
    protected List<ConnectorItemPair> handleItem(HandlingModel handler, FTFile fileSource, IFileItem fileDestination, IItemWrapper item)
    {
        List<ConnectorItemPair> lstResult = new ArrayList<>();
        try
        {
            // The item is passed on only when a file was written; a missing destination or an
            // error gives an empty list.
            if (doHandle(handler, fileSource, fileDestination, item))
            {
                lstResult.add(new ConnectorItemPair("passon", item));
            }
        }
        catch (IOException | ParseException | IllegalCharsetNameException | UnsupportedCharsetException e)
        {
            handler.log(Level.SEVERE, "Could not create text file", e);
        }
        return lstResult;
    }
}
