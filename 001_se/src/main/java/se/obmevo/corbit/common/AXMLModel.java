/*
 * Abstract base for models whose whole state goes through one XML element: subclasses supply
 * parse(Element), toXML() and createHTMLText(). Copying, merging and Java serialization all reuse
 * that XML form instead of fields. createEditableCopy and mergeEdited re-parse toXML output,
 * writeObject stores formatted XML as a UTF string, and readObject parses it back. Each model has
 * a lazily created UID property, and the generated HTML is cached until the next property change.
 */
package se.obmevo.corbit.common;

import com.pelbera.IComparableSetupModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.ALModel;
import se.obmevo.core.LUtil;

public abstract class AXMLModel extends ALModel implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Neither field is written by writeObject, which stores only the XML, so after deserialization
	 * both start null and are rebuilt lazily.
	 */
	private StringProperty		mpropUID;
	private String				mstrHTML;

	@SuppressWarnings("unchecked")
	public AXMLModel createEditableCopy() {
		AXMLModel modNew = null;
		try {
			// Needs an accessible no-argument constructor on the concrete class; otherwise the
			// exception is only printed and null is returned.
			modNew = (AXMLModel) getClass().newInstance();
			modNew.parse(toXML());
			// Replaces any UID that parse restored, so the copy never shares the source's
			// identity.
			modNew.setUID(UUID.randomUUID().toString());
		} catch (InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
		}
		return modNew;
	}

	protected abstract String createHTMLText();

	@Override
	protected void firePropertyChange(String strPropertyName, Object objOld,
			Object objNew) {
		// The cache is dropped before listeners are notified, so a listener calling toHTML gets
		// freshly built text.
		mstrHTML = null;

		super.firePropertyChange(strPropertyName, objOld, objNew);
	}

	public String getUID() {
		return uidProperty().get();
	}

	public void mergeEdited(IComparableSetupModel<?> modEdited) {
		String strOldUID = getUID();

		try {
			parse(((AXMLModel) modEdited).toXML());
		} catch (XPathExpressionException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
		}

		// Restores this model's own UID after parsing, the reverse of createEditableCopy, so
		// merging edits keeps identity.
		setUID(strOldUID);
		strOldUID = null;
	}

	public void parse(String strXML) throws XPathExpressionException, IllegalArgumentException, IOException {
		Element elm = null;
		// A null or empty string passes a null element on to parse(Element).
		if (strXML != null && strXML.length() >= 1) {
			elm = LUtil.getXMLDocument(strXML).getDocumentElement();
		}

		parse(elm);
	}

	public abstract void parse(Element elmXMLNode)
			throws XPathExpressionException, IllegalArgumentException;

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			parse(in.readUTF());
		} catch (XPathExpressionException e) {
			throw new IOException("Could not parse XML", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Could not read", e);
		}
	}

	private void readObjectNoData() throws ObjectStreamException {}

	public void setUID(String strUID) {
		// A null or empty UID is replaced by a random UUID, so the UID is never empty.
		uidProperty().set(
				(strUID == null || strUID.length() == 0) ? UUID.randomUUID().toString() : strUID);
	}

	public String toHTML() {
		if (mstrHTML == null) {
			mstrHTML = createHTMLText();
		}

		return mstrHTML.toString();
	}

	public abstract Element toXML() throws IOException;

	public StringProperty uidProperty() {
		if (mpropUID == null) {
			this.mpropUID = new SimpleStringProperty(this, "UID", UUID.randomUUID().toString());
		}

		return this.mpropUID;
	}

	private void writeObject(ObjectOutputStream out) throws IOException,
			TransformerException {
		// writeUTF throws if the encoded XML exceeds 65535 bytes.
		out.writeUTF(StringUtil.formatXML(toXML()));
	}
}
