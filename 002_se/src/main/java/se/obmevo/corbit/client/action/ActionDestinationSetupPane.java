/*
 * A collapsible titled pane that wraps one destination panel and shows the destination as a single
 * joined path in its subtitle. The constructor installs the panel as content and binds the
 * collapsed subtitle to a string that is recomputed whenever the panel's latest-change-time
 * property changes. It mirrors that subtitle into the expanded one and starts collapsed. Reading
 * and setting the destination, and the show toggles, are all passed to the same lazily created
 * panel, so every call works on the panel the subtitle watches.
 */
package se.obmevo.corbit.client.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.OSUtil;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;

import se.obmevo.DestinationModel;

/*
 * Destination setup
 */
public class ActionDestinationSetupPane extends BTitledPane {

	//------------------------------------------------------------------------------------//
	//																					  //
	//  Inits  																			  //
	//																					  //
	//------------------------------------------------------------------------------------//
	/*
	 * Constructor
	 */
	public ActionDestinationSetupPane() {
		super();

		// init
		setContent(getPaneDestination());

		setText(TextUtil.get("destination"));
		// The binding depends only on the panel's latest-change-time property, so the subtitle is
		// rebuilt each time that property changes rather than on each field edit.
		collapsedSubtitleProperty().bind(Bindings.createStringBinding(() -> getDefaultNameFromUI(), getPaneDestination().latestChangeTimeProperty()));
		// The expanded state shows the same text as the collapsed state.
		expandedSubtitleProperty().bind(collapsedSubtitleProperty());

		// hide
		setExpanded(false);
	}

	public String getDefaultNameFromUI() {
		// The destination is passed on without a null check, and getValueText calls methods on it
		// directly.
		return getValueText(getPaneDestination().getDestination());
	}

	public DestinationModel getDestinationFromUI() {
		return getPaneDestination().getDestination();
	}

	/**
	 * The panel is created on first call and the same instance is returned afterwards; the
	 * constructor calls this first, so the content and the subtitle binding share one panel.
	 */
	public DestinationPane getPaneDestination() {
		if (mpnlDestination == null) {
			mpnlDestination = new DestinationPane(true, true, false, true, true, true);

			// dynamic texts
			mpnlDestination.rootFolderTextProperty().set(TextUtil.get("rootFolder"));
			mpnlDestination.routingFolderTextProperty().set(TextUtil.get("routingFolder"));
			mpnlDestination.safetyLocalFolderTextProperty().set(TextUtil.get("safetyLocalFolder"));
			mpnlDestination.fileNameTextProperty().set(TextUtil.get("fileName"));
			mpnlDestination.overwriteTextProperty().set(TextUtil.get("overwrite"));
			mpnlDestination.keepFolderStructureTextProperty().set(TextUtil.get("keepFolderStructure"));
		}
		return mpnlDestination;
	}

	/**
	 * @param dest Destination to print to text
	 * 
	 * @return Corbit default name
	 */
	public static String getValueText(DestinationModel dest) {
		StringBuilder strValue = new StringBuilder();
		
		// This separator is used only when one has to be inserted; existing separators of either
		// kind are left as they are.
		final String strPathSeparator = OSUtil.isWindows() ? "\\" : "/";

		// Each part is appended only when non-empty, so the getters must not return null. On
		// Windows, root "C:\out\", routing "jobs" and file "a.pdf" give "C:\out\jobs\a.pdf",
		// because the root already ends with a separator. Root "" with routing "jobs" gives "jobs"
		// with no leading separator.
		if (!dest.getRootFolder().isEmpty()) strValue.append(dest.getRootFolder());
		if (!dest.getRoutingFolder().isEmpty()) {
			// only add path separator if we are sure not doing double separators
			if (strValue.length() > 0 && !strValue.toString().endsWith("/") && !strValue.toString().endsWith("\\")) {
				strValue.append(strPathSeparator);
			}
			strValue.append(dest.getRoutingFolder());
		}
		if (!dest.getFileName().isEmpty()) {
			// only add path separator if we are sure not doing double separators
			if (strValue.length() > 0 && !strValue.toString().endsWith("/") && !strValue.toString().endsWith("\\")) {
				strValue.append(strPathSeparator);
			}
			strValue.append(dest.getFileName());
		}

		// If all three parts are empty the result is the empty string.
		return strValue.toString();
	}

	/*
	 * @param mod Destination in
	 */
	public void setDestination(DestinationModel mod) {
		getPaneDestination().setDestination(mod);
	}

	/*
	 * @param fShow Show keep folder structure
	 * 
	 * @return this
	 */
	public ActionDestinationSetupPane setShowKeepFolderStructure(boolean fShow) {
		// Returns this so show settings can be chained.
		getPaneDestination().setShowKeepFolderStructure(fShow);
		return this;
	}

	/*
	 * @param fShow Show root folder
	 * 
	 * @return this
	 */
	public ActionDestinationSetupPane setShowRootFolder(boolean fShow) {
		getPaneDestination().setShowRootFolder(fShow);
		return this;
	}


	//------------------------------------------------------------------------------------//
	//																					  //
	//  Attributes and data members														  //
	//																					  //
	//------------------------------------------------------------------------------------//
	private DestinationPane mpnlDestination; // Destination panel
}
