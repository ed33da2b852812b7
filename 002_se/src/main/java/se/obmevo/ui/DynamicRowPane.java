/*
 * An abstract base for one row inside a dynamic pane. It holds a reference to its holder, its
 * enclosing DynamicRow and its row index. It converts its state to and from XML through two
 * subclass hooks: getXML wraps getXMLImpl's output in a dynamicRow element, and setXML parses a
 * string and passes the root element on. setXMLImpl runs with the inherited change listener
 * disabled and under the row's monitor.
 */
package se.obmevo.ui;

import java.io.IOException;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public abstract class DynamicRowPane extends AChangePane {
	public void componentCopied(LDynamicPane.DynamicRow rowCopy) {
		// To be implemented by subclasses that need to behave in a specific way
		// when duplicated
	}

	public LDynamicPane getDynamicPane() {
		// Returns null when no row holder has been set.
		return (getRowHolder() == null) ? (null) : (getRowHolder().getDynamicPane());
	}

	public IDynamicHolder getHolder() {
		return mholder;
	}

	public LDynamicPane.DynamicRow getRowHolder() {
		return mrowHolder;
	}

	public int getRowIndex() {
		return miRowIndex;
	}

	public String getXML() {
		StringBuffer str = new StringBuffer();

		str.append("<").append("dynamicRow").append(">");
		str.append(getXMLImpl());
		str.append("</").append("dynamicRow").append(">");

		return str.toString();
	}

	protected abstract String getXMLImpl();

	@Override
	public void setEnabled(boolean fEnable) {
		super.setEnabled(fEnable);

		int iM = getComponentCount();

		// Enabling and disabling reach only direct child components, not deeper descendants.
		for (int i = 0; i < iM; i++) {
			getComponent(i).setEnabled(fEnable);
		}
	}

	public void setHolder(IDynamicHolder holder) {
		this.mholder = holder;
	}

	public void setRowHolder(LDynamicPane.DynamicRow row) {
		this.mrowHolder = row;
	}

	public void setRowIndex(int iIndex) {
		if (iIndex == getRowIndex()) {
			return;
		}

		miRowIndex = iIndex;
	}

	public void setXML(String strXML) {
		Document doc = null;
		Element elRoot = null;

		// A null or empty string, or a parse that throws IOException, leaves elRoot null.
		// setXMLImpl then receives null and must handle it.
		if ((strXML != null) && (strXML.length() > 0)) {
			// load the xml into the document
			try {
				doc = LUtil.getXMLDocument(strXML);
			} catch (IOException e) {
				e.printStackTrace();
			}
			elRoot = (doc == null) ? (null) : (doc.getDocumentElement());
		}

		setXML(elRoot);

		doc = null;
		elRoot = null;
	}

	public final void setXML(Element elRoot) {
		synchronized (this) {
			getChangeListener().setEnabled(false);
			// Any Throwable from setXMLImpl is logged at SEVERE and swallowed, so the change
			// listener is re-enabled on the next line either way.
			try {
				setXMLImpl(elRoot);
			} catch (Throwable e) {
				if (LUtil.isLogging(Level.SEVERE)) {
					LUtil.log(Level.SEVERE, "Could not set implicit XML in dynamic row", e);
				}
			}
			getChangeListener().setEnabled(true);
		}
	}

	protected abstract void setXMLImpl(Element elRoot);

	private static final long serialVersionUID = 1L;

	/**
	 * The index stays -1 until setRowIndex assigns one.
	 */
	private int miRowIndex = -1;

	private IDynamicHolder mholder;

	private LDynamicPane.DynamicRow mrowHolder;
}
