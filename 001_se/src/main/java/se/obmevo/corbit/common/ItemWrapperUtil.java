/*
 * Turns XML back into typed item wrappers. The root element's tag name picks the concrete class,
 * and that new object then fills itself from the element through fromXML. The string overload
 * first extracts the root element and delegates to the element overload, so both share the same
 * mapping.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailAttachment;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

// ItemWrapperUtil class
public class ItemWrapperUtil {
    // Convert from string to typed item wrapper content
    public static IItemWrapper getItem(String strXML) throws IOException {
        return getItem(StringUtil.getXMLRootElement(strXML));
    }
    
    // Convert from XML element to typed item wrapper content
    public static IItemWrapper getItem(Element elRoot) throws IOException {
        IItemWrapper item = null;
        // A null root element yields null.
        if (elRoot != null) {
            if ("timer".equals(elRoot.getTagName())) {
                item = new FTTimerObject();
            }
            else if ("EmailAttachment".equals(elRoot.getTagName())) {
                item = new LEmailAttachment();
            }
            else if ("lemailData".equals(elRoot.getTagName())) {
                item = new LEmailData();
            }
            else if ("lftpFile".equals(elRoot.getTagName())) {
                item = new LFtpFile();
            }
            else if ("FTFile".equals(elRoot.getTagName())) {
                item = new FTFile();
            }
            else if ("propertyModel".equals(elRoot.getTagName()) && elRoot.getAttribute("class").endsWith("PortfolioAssetModel")) {
                item = new PortfolioAssetModel();
            }
            
            // Unknown root tags yield no item
            if (item != null) {
                try {
                    item.fromXML(elRoot);
                } catch (XPathExpressionException | IllegalArgumentException e) {
                    LUtil.log(Level.SEVERE, "Could not parse item wrapper", e);
                }
            }
        }
        return item;
    }
}
