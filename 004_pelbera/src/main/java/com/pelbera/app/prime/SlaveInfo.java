/*
 * Holds the state of one slave server as JavaFX properties: its IP, its callback host URL, its
 * last-change time, its reported ServerSystemConfig and the UIDs it is currently processing. An
 * instance is built from an incoming HTTP request, from XML through setXML, or by Java
 * deserialization, and is written out again with toXML or writeObject. Every property field is
 * transient and created lazily by its accessor, so all reads and writes go through the accessors,
 * which also makes the properties usable right after readObject. The XML layout and the serialized
 * stream order must each stay matched between their read and write sides.
 */
package com.pelbera.app.prime;

import com.pelbera.AVersionModel;
import com.pelbera.http.IHttpRequest;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The simple structure contains data of a slave server.
 */
public class SlaveInfo extends AVersionModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first call of processingCountProperty, which is also where the listener that
	 * keeps it equal to the list size is attached.
	 */
	private transient IntegerProperty mpropProcessingCount;
	private transient StringProperty mpropHost;
	private transient StringProperty mpropIP;
	private transient LongProperty mpropLatestChange;
	private transient ObjectProperty<ServerSystemConfig> mpropServerSystemConfig;
	// UIDs currently being processed
	private transient ObservableList<String> mlstHandlingUID;

	public SlaveInfo() {
	}

	public SlaveInfo(IHttpRequest request, int httpPort, String viid, ServerSystemConfig config, List<String> processingUIDs) {
		super();
		setLatestChange(System.currentTimeMillis());
		setIP(request.getRequest().getRemoteHost());
		setVIID(viid);
		setHost(new StringBuilder("http://").append(request.getRequest().getRemoteHost()).append(":").append(httpPort).append("/prime/").append("primeserver").toString());
		setServerConfig(config);
		// Logged before the processing list is filled, so the count in this message does not yet
		// reflect processingUIDs.
		LogUtil.log(Level.INFO, "<div style=\"background-color: #aaeeaa\">Creates new slave <b>", this, "</b></div>");

		setProcessingList(processingUIDs == null ? new ArrayList<String>() : processingUIDs);
	}

	public String getHost() {
		return hostProperty().get();
	}

	public String getIP() {
		return ipProperty().get();
	}

	public long getLatestChange() {
		return latestChangeProperty().get();
	}

	/**
	 * Gets the list of currently active processing UIDs. This updates the {@link #processingCountProperty()} automatically.
	 * 
	 * @return The list of currently active processing UIDs
	 */
	public final ObservableList<String> getProcessingList() {
		// Lazy creation here also restores a usable list after deserialization, because the
		// transient field is null at that point.
		if (mlstHandlingUID == null) {
			mlstHandlingUID = FXCollections.observableArrayList();
		}

		return mlstHandlingUID;
	}

	public ServerSystemConfig getServerConfig() {
		return serverConfigProperty().get();
	}

	public StringProperty hostProperty() {
		if (mpropHost == null) {
			mpropHost = new SimpleStringProperty(this, "Host", "");
		}

		return mpropHost;
	}

	public StringProperty ipProperty() {
		if (mpropIP == null) {
			mpropIP = new SimpleStringProperty(this, "IP", "");
		}

		return mpropIP;
	}

	public LongProperty latestChangeProperty() {
		if (mpropLatestChange == null) {
			// The default is the time the property is first touched, so a new instance reports
			// that moment until setLatestChange runs.
			mpropLatestChange = new SimpleLongProperty(this, "Latest Change", System.currentTimeMillis());
		}

		return mpropLatestChange;
	}

	/**
	 * Gets the processing count.
	 * 
	 * @return The processing count
	 */
	public IntegerProperty processingCountProperty() {
		if (mpropProcessingCount == null) {
			// The listener is attached only on this first call and recomputes the full size on
			// every change instead of applying deltas; items added before this call are covered by
			// reading the size here.
			mpropProcessingCount = new SimpleIntegerProperty(this, "Processing count", getProcessingList().size());
			// Keeps the count in sync with the processing list
			getProcessingList().addListener(new ListChangeListener<String>() {
				@Override
				public void onChanged(Change<? extends String> c) {
					mpropProcessingCount.set(getProcessingList().size());
				}
			});
		}

		return mpropProcessingCount;
	}

	public ObjectProperty<ServerSystemConfig> serverConfigProperty() {
		if (mpropServerSystemConfig == null) {
			mpropServerSystemConfig = (ObjectProperty<ServerSystemConfig>) new SimpleObjectProperty<ServerSystemConfig>(this, "Server Configuration");
		}

		return mpropServerSystemConfig;
	}

	public void setHost(String host) {
		hostProperty().set(host);
	}

	public void setIP(String ip) {
		ipProperty().set(ip);
	}

	public void setLatestChange(long time) {
		latestChangeProperty().set(time);
	}

	/**
	 * Override the processing list.
	 * 
	 * @param uids The new processing list to replace current list
	 */
	public void setProcessingList(List<String> uids) {
		// Locks the list itself, the same monitor toXML holds while iterating, so XML output never
		// sees a half-replaced list. Listeners see a clear followed by an add, so the count passes
		// through 0 before reaching the new size.
		synchronized (getProcessingList()) {
			getProcessingList().clear();
			getProcessingList().addAll(uids);
		}
	}

	public void setServerConfig(ServerSystemConfig config) {
		serverConfigProperty().set(config);
	}

	@Override
	public void setXML(Element el) {
		try {
			// Each field has its own try, so one bad field does not stop the rest. A non-numeric
			// attribute makes parseLong throw NumberFormatException, a subclass of
			// IllegalArgumentException, so it is caught and the previous latest-change value is
			// kept.
			setLatestChange(Long.parseLong((String) StringUtil.getXPathResult(el, "./@latestChange", null, XPathConstants.STRING)));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			setVIID((String) StringUtil.getXPathResult(el, "./@uid", null, XPathConstants.STRING));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			setIP((String) StringUtil.getXPathResult(el, "./ip", null, XPathConstants.STRING));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		try {
			setHost((String) StringUtil.getXPathResult(el, "./host", null, XPathConstants.STRING));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		LogUtil.log(Level.INFO, "<div style=\"background-color: #aaeeaa\">Parse slave <b>", this, "</b></div>");

		// processingItems
		NodeList nl = null;

		try {
			nl = (NodeList) StringUtil.getXPathResult(el, "./processingList/processingItem", null, XPathConstants.NODESET);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		List<String> uids = new ArrayList<String>();
		String viid;
		// A failed node-set query leaves nl null, which is treated as zero items, so the
		// processing list is then cleared.
		int count = nl == null ? 0 : nl.getLength();

		for (int i = 0; i < count; i++) {
			try {
				// An item whose uid lookup throws is skipped; the remaining items are still
				// collected.
				viid = (String) StringUtil.getXPathResult((Element) nl.item(i), "./@uid", null, XPathConstants.STRING);
				uids.add(viid);
			} catch (XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		setProcessingList(uids);

		// ServerSystemConfig
		Element elConfig = null;

		try {
			// Only the first element child of serverConfig is parsed, matching toXML, which places
			// exactly one config element there.
			elConfig = (Element) StringUtil.getXPathResult(el, "./serverConfig/*[1]", null, XPathConstants.NODE);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		// A missing element or a failed parse both set the config to null rather than keeping the
		// old one, unlike the scalar fields above.
		if (elConfig == null) {
			setServerConfig(null);
		} else {
			ServerSystemConfig config = new ServerSystemConfig();

			try {
				config.parse(elConfig);
				setServerConfig(config);
			} catch (XPathExpressionException | IllegalArgumentException e) {
				setServerConfig(null);
			}
		}

	}

	/**
	 * Same text as toString but with the host in HTML bold, for the HTML log.
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Slave <b>").append(getHost()).append("</b>, active processes: ").append(getProcessingList().size());
		sb.append(", ping: ").append(CommonUtil.getTime(getLatestChange(), "yyyy-MM-dd HH:mm:ss"));

		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Slave ").append(getHost()).append(", active processes: ").append(getProcessingList().size());
		sb.append(", ping: ").append(CommonUtil.getTime(getLatestChange(), "yyyy-MM-dd HH:mm:ss"));

		return sb.toString();
	}

	@Override
	public Element toXML() throws IOException {
		Document doc = StringUtil.getEmptyDocument("SlaveInfo");
		Element elRoot = doc.getDocumentElement();
		Element elProcessing = null;
		Element elData = null;
		Element elTmp = null;

		// Written as decimal milliseconds, which setXML reads back with Long.parseLong.
		elRoot.setAttribute("latestChange", "" + getLatestChange());
		elRoot.setAttribute("uid", getVIID());
		// List
		elProcessing = doc.createElement("processingList");

		// Iterates under the list's monitor, the lock setProcessingList also takes while replacing
		// the contents.
		synchronized (getProcessingList()) {
			for (String uid : getProcessingList()) {
				elData = doc.createElement("processingItem");
				elData.setAttribute("uid", uid);
				elProcessing.appendChild(elData);
			}
		}

		elRoot.appendChild(elProcessing);
		// IP
		elTmp = doc.createElement("ip");
		elTmp.appendChild(doc.createTextNode(getIP()));
		elRoot.appendChild(elTmp);
		// Host
		elTmp = doc.createElement("host");
		elTmp.appendChild(doc.createTextNode(getHost()));
		elRoot.appendChild(elTmp);
		// Configuration
		// 可能尚未回报組態
		if (getServerConfig() != null) {
			elTmp = doc.createElement("serverConfig");
			// adoptNode moves the config element into this document; appendChild would reject a
			// node owned by another document.
			elTmp.appendChild(doc.adoptNode(getServerConfig().toXML()));
			elRoot.appendChild(elTmp);
		}

		return elRoot;
	}

	// Helper for Serialization

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads in exactly the order writeObject writes: IP, host, latest change, config XML,
		// VIID, then the UID list. A change on one side needs the same change on the other.
		in.defaultReadObject();
		setIP(in.readUTF());
		setHost(in.readUTF());
		setLatestChange(in.readLong());
		// Server config
		String strConfig = in.readUTF();

		// An empty string is the marker writeObject writes both for no config and for a failed
		// transform.
		if ((strConfig == null) || (strConfig.length() == 0)) {
			setServerConfig(null);
		} else {
			ServerSystemConfig config = new ServerSystemConfig();
			try {
				config.parse(StringUtil.getXMLDocument(strConfig).getDocumentElement());
				setServerConfig(config);
			} catch (XPathExpressionException | IllegalArgumentException e) {
				setServerConfig(null);
			}
		}

		setVIID(in.readUTF());
		LogUtil.log(Level.INFO, "<div style=\"background-color: #aaeeaa\">Reads serialized slave <b>", this, "</b></div>");

		// The list arrives as the plain ArrayList snapshot writeObject wrote, and its items are
		// copied into the observable list.
		setProcessingList((List<String>) in.readObject());
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(getIP());
		out.writeUTF(getHost());
		out.writeLong(getLatestChange());

		try {
			// The config travels as formatted XML text and is rebuilt with
			// ServerSystemConfig.parse when read.
			out.writeUTF(getServerConfig() == null ? "" : StringUtil.formatXML(getServerConfig().toXML())); //$NON-NLS-1$
		} catch (TransformerException e) {
			out.writeUTF("");
		}

		out.writeUTF(getVIID());
		// A plain ArrayList snapshot of the observable list is written, and readObject casts it
		// back to a List.
		out.writeObject(new ArrayList<String>(getProcessingList()));
	}

}
