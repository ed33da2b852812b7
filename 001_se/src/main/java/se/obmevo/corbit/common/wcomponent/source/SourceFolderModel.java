/*
 * Holds the settings of a workflow source that watches one folder: the folder path and four flags,
 * each kept as a string model property, with flags stored as "true" or "false". The constructor
 * writes the defaults, and applyTransferChange copies values from layout input components into the
 * same properties. checkModelPropertiesImpl moves values stored under older dot-prefixed keys into
 * the current keys. checkConfiguration warns while the path is empty. The existence and file-count
 * queries work directly on whatever path they are given.
 */
package se.obmevo.corbit.common.wcomponent.source;

import com.pelbera.layout.ILayoutComponent;
import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.layout.LayoutToggleSwitchModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.FileItem;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.corbit.common.StationComponentConfigurationWarning;
import se.obmevo.core.LUtil;

public class SourceFolderModel extends AWorkflowSourceModel
{
	private static final long				serialVersionUID							= 1L;
	/**
	 * INPUT_KEY_* values are the layout input reference UIDs matched in applyTransferChange, while
	 * P_* values are the model property keys the getters and setters read and write.
	 */
	public static final String				INPUT_KEY_FOLDER							= "source.folder.path";
	public static final String				INPUT_KEY_HANDLE_INVISIBLE					= "source.folder.handleInvisible";
	public static final String				INPUT_KEY_HANDLE_FILES_IN_MOD_TIME_ORDER	= "source.folder.handleModTimeOrder";
	public static final String				INPUT_KEY_HANDLE_ZERO_SIZED					= "source.folder.handleZeroSized";
	public static final String				INPUT_KEY_SCAN_SUBFOLDERS					= "source.folder.scanSubfolders";
	public static final String				P_HANDLE_FILES_IN_MOD_TIME_ORDER			= "handleFilesInModTimeOrder";
	public static final String				P_HOTFOLDER									= "hotFolder";
	public static final String				P_IGNORE_INVISIBLE							= "ignoreInvisibleObjects";
	/**
	 * The key text equals the legacy ".ignoreInvisibleZeroSized" key without its dot, and the
	 * getter reads this exact string, so changing it would leave values stored under the old text
	 * unread.
	 */
	public static final String				P_IGNORE_ZERO_SIZED							= "ignoreInvisibleZeroSized";
	public static final String				P_SCAN_SUBFOLDERS							= "scanSubfolders";

	public SourceFolderModel()
	{
		// The defaults are written between setSilent(true) and setSilent(false), and the last line
		// switches silence off again for all later changes.
		super.setSilent(true);
		// The schedule defaults to AUTOMATED with a safety margin of 2000.
		this.setSchedule(new ScheduleModel(ScheduleTask.AUTOMATED).setSafetyMargin(2000l));
		this.setScanSubfolders(false);
		this.setIgnoreInvisible(true);
		this.setIgnoreZeroSized(true);
		this.setHandleInModTimeOrder(false);
		super.setSilent(false);
	}

	@SuppressWarnings("boxing")
	@Override
	public void applyTransferChange(final ILayoutComponent<? extends ILayoutComponentModel> cmp)
	{
		super.applyTransferChange(cmp);

		// A switch on a String throws NullPointerException for a null UID, and UIDs not listed
		// here are ignored. Each cast assumes the layout model type of that input, so a component
		// of another type raises ClassCastException.
		switch (cmp.getLayoutModel().getInputReferenceUID())
		{
		case SourceFolderModel.INPUT_KEY_HANDLE_INVISIBLE:
			// The toggle means "handle invisible" while the property means "ignore", so the value
			// is inverted: a selected toggle stores ignoreInvisible as false. The zero-sized case
			// below is inverted the same way.
			this.setIgnoreInvisible(!((LayoutToggleSwitchModel) cmp.getLayoutModel()).isSelected());
			break;
		case SourceFolderModel.INPUT_KEY_HANDLE_FILES_IN_MOD_TIME_ORDER:
			this.setHandleInModTimeOrder(((LayoutToggleSwitchModel) cmp.getLayoutModel()).isSelected());
			break;
		case SourceFolderModel.INPUT_KEY_SCAN_SUBFOLDERS:
			this.setScanSubfolders(((LayoutToggleSwitchModel) cmp.getLayoutModel()).isSelected());
			break;
		case SourceFolderModel.INPUT_KEY_HANDLE_ZERO_SIZED:
			this.setIgnoreZeroSized(!((LayoutToggleSwitchModel) cmp.getLayoutModel()).isSelected());
			break;
		case SourceFolderModel.INPUT_KEY_FOLDER:
			this.setHotfolder(((LayoutTextFieldModel) cmp.getLayoutModel()).getText());
			break;
		}
	}

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(final Map<String, String> mapProp)
	{
		final List<IStationComponentConfigurationNote> lst = new ArrayList<IStationComponentConfigurationNote>();
		// getHotfolder returns "" when no path is set, so an unset or empty path adds exactly one
		// warning, and any non-empty path gives an empty list.
		if (this.getHotfolder().length() == 0)
		{
			lst.add(new StationComponentConfigurationWarning());
		}
		return lst;
	}

	@Override
	protected void checkModelPropertiesImpl()
	{
		super.checkModelPropertiesImpl();

		// check if old "XML version" is still in use:
		String strOld = null;
		// Each legacy block runs only when the old key holds a non-empty value. It overwrites the
		// current property and then removes the old key, so the migration happens once. Legacy
		// flags count as true only for the exact text "true", so "TRUE" or "yes" become false.
		strOld = this.getModelProperty("." + SourceFolderModel.P_HOTFOLDER, "");
		if (strOld.length() > 0)
		{
			// still old data!
			this.setHotfolder(strOld);
			this.removeModelProperty("." + SourceFolderModel.P_HOTFOLDER);
		}

		// The legacy key spells "SubFolders" with a capital F, unlike the current
		// "scanSubfolders".
		strOld = this.getModelProperty(".scanSubFolders", "");
		if (strOld.length() > 0)
		{
			// still old data!
			this.setScanSubfolders("true".equals(strOld));
			this.removeModelProperty(".scanSubFolders");
		}

		strOld = this.getModelProperty(".ignoreInvisibleZeroSized", "");
		if (strOld.length() > 0)
		{
			// still old data!
			this.setIgnoreZeroSized("true".equals(strOld));
			this.removeModelProperty(".ignoreInvisibleZeroSized");
		}

		strOld = this.getModelProperty(".ignoreInvisibleObjects", "");
		if (strOld.length() > 0)
		{
			// still old data!
			this.setIgnoreInvisible("true".equals(strOld));
			this.removeModelProperty(".ignoreInvisibleObjects");
		}

	}

	@Override
	public void filePolled(final File fileSource)
	{
	}

	@Override
	public String getClassID()
	{
		return "system.source.folder";
	}

	@Override
	public int getFolderFileCount(final String strPath)
	{
		// The first element of the array from LUtil.calculateFolderSizes is returned as the file
		// count, narrowed to int.
		return (int) LUtil.calculateFolderSizes(new FileItem(strPath))[0];
	}

	public String getHotfolder()
	{
		return this.getModelProperty(SourceFolderModel.P_HOTFOLDER, "");
	}

	@Override
	public boolean hasFile(final String strPath)
	{
		// File.exists is also true for a directory, so this does not tell files and folders apart.
		return new File(strPath).exists();
	}

	public boolean isHandlingInModTimeOrder()
	{
		// An unset property falls back to the same value the constructor writes, so both paths
		// give false here. Only the exact text "true" counts as enabled.
		return "true".equals(this.getModelProperty(SourceFolderModel.P_HANDLE_FILES_IN_MOD_TIME_ORDER, "false"));
	}

	public boolean isIgnoringInvisible()
	{
		return "true".equals(this.getModelProperty(SourceFolderModel.P_IGNORE_INVISIBLE, "true"));
	}

	public boolean isIgnoringZeroSized()
	{
		return "true".equals(this.getModelProperty(SourceFolderModel.P_IGNORE_ZERO_SIZED, "true"));
	}

	public boolean isScanSubfolders()
	{
		return "true".equals(this.getModelProperty(SourceFolderModel.P_SCAN_SUBFOLDERS, "false"));
	}

	public void setHotfolder(final String strFolder)
	{
		this.setModelProperty(SourceFolderModel.P_HOTFOLDER, strFolder, false);
	}

	public void setHandleInModTimeOrder(final boolean enabled)
	{
		this.setModelProperty(SourceFolderModel.P_HANDLE_FILES_IN_MOD_TIME_ORDER, enabled ? "true" : "false",
				false);
	}

	public void setIgnoreInvisible(final boolean enabled)
	{
		this.setModelProperty(SourceFolderModel.P_IGNORE_INVISIBLE, enabled ? "true" : "false", false);
	}

	public void setIgnoreZeroSized(final boolean enabled)
	{
		this.setModelProperty(SourceFolderModel.P_IGNORE_ZERO_SIZED, enabled ? "true" : "false", false);
	}

	public void setScanSubfolders(final boolean enabled)
	{
		this.setModelProperty(SourceFolderModel.P_SCAN_SUBFOLDERS, enabled ? "true" : "false", false);
	}

	@Override
	public String toString()
	{
		// The current folder path is appended after the superclass text, showing as empty when
		// unset.
		return super.toString() + ", hotfolder: " + this.getHotfolder();
	}
}
