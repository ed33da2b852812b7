/*
 * Holds the settings of a workflow source that watches several folders: a list property of folder
 * path strings plus four flags stored as "true" or "false". The three list hooks tell the base
 * class that the path list holds plain String items with an empty identifier, and hand every other
 * key to the superclass. checkModelPropertiesImpl moves older data into the current properties,
 * including a folder list stored as one '&'-joined string. checkConfiguration reports nothing,
 * even when no folder is listed.
 */
package se.obmevo.corbit.common.wcomponent.source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javafx.collections.ObservableList;

import se.obmevo.FileItem;
import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;
import se.obmevo.core.LUtil;

public class SourceMultiFolderModel extends AWorkflowSourceModel
{
	private static final long	serialVersionUID			= 1L;
	public static final String	P_IGNORE_INVISIBLE			= "ignoreInvisibleObjects";
	public static final String	P_IGNORE_ZERO_SIZED			= "ignoreInvisibleZeroSized";
	public static final String	P_HOTFOLDER_LIST			= "hotfolderPathList";
	public static final String	P_SCAN_SUBFOLDERS			= "scanSubfolders";
	public static final String	P_HANDLE_FILES_IN_MOD_TIME_ORDER	= "handleFilesInModTimeOrder";

	/**
	 * The constructor does not set the mod-time-order flag, and it does not bracket its defaults
	 * with setSilent. The getter still reads false when that flag is unset.
	 */
	public SourceMultiFolderModel()
	{
		this.setSchedule(new ScheduleModel(ScheduleTask.AUTOMATED).setSafetyMargin(2000l));
		this.setScanSubfolders(false);
		this.setIgnoreInvisible(true);
		this.setIgnoreZeroSized(true);
	}

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(final Map<String, String> mapProp)
	{
		// A new empty list is returned on every call, whatever the folder list or the map holds.
		return new ArrayList<IStationComponentConfigurationNote>();
	}

	@Override
	protected void checkModelPropertiesImpl()
	{
		String strOld = null;
		super.checkModelPropertiesImpl();

		// old folder list stored as one '&'-separated string:
		strOld = this.getModelProperty("hotFolderList", "");
		if (strOld.length() > 0)
		{
			final StringTokenizer token = new StringTokenizer(strOld, "&");
			final List<String> lst = new ArrayList<String>();
			while (token.hasMoreTokens())
			{
				lst.add(token.nextToken());
			}
			this.removeModelProperty("hotFolderList");
			this.getHotfolderPaths().addAll(lst);
		}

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
	protected Object createListItem(final String strKey, final String strIdentifier)
	{
		if (SourceMultiFolderModel.P_HOTFOLDER_LIST.equals(strKey))
		{
			// A path list item is created as an empty String, matching String.class from
			// getPropertyListClass.
			return new String();
		}
		return super.createListItem(strKey, strIdentifier);
	}

	@Override
	public void filePolled(final File fileSource)
	{
	}

	@Override
	public String getClassID()
	{
		return "system.source.multifolder";
	}

	@Override
	public int getFolderFileCount(final String strPath)
	{
		return (int) LUtil.calculateFolderSizes(new FileItem(strPath))[0];
	}

	public ObservableList<String> getHotfolderPaths()
	{
		// The unchecked cast depends on getPropertyListClass reporting String.class for this key,
		// so the stored list holds only strings.
		@SuppressWarnings("unchecked")
		final ObservableList<String> lst = (ObservableList<String>) this
			.getList(SourceMultiFolderModel.P_HOTFOLDER_LIST);
		return lst;
	}

	@Override
	protected String getListItemIdentifier(final String strKey, final Object item)
	{
		if (SourceMultiFolderModel.P_HOTFOLDER_LIST.equals(strKey))
		{
			// Every path item gets the same empty identifier.
			return "";
		}
		return super.getListItemIdentifier(strKey, item);
	}

	@Override
	protected Class<?> getPropertyListClass(final String strKey)
	{
		if (SourceMultiFolderModel.P_HOTFOLDER_LIST.equals(strKey))
		{
			return String.class;
		}
		return super.getPropertyListClass(strKey);
	}

	@Override
	public boolean hasFile(final String strPath)
	{
		return new File(strPath).exists();
	}

	public boolean isHandlingInModTimeOrder()
	{
		// Only the exact text "true" counts as enabled. When the properties are unset, mod-time
		// order and subfolder scanning read false, and both ignore flags read true.
		return "true".equals(this.getModelProperty(SourceMultiFolderModel.P_HANDLE_FILES_IN_MOD_TIME_ORDER, "false"));
	}

	public boolean isIgnoringInvisible()
	{
		return "true".equals(this.getModelProperty(SourceMultiFolderModel.P_IGNORE_INVISIBLE, "true"));
	}

	public boolean isIgnoringZeroSized()
	{
		return "true".equals(this.getModelProperty(SourceMultiFolderModel.P_IGNORE_ZERO_SIZED, "true"));
	}

	public boolean isScanSubfolders()
	{
		return "true".equals(this.getModelProperty(SourceMultiFolderModel.P_SCAN_SUBFOLDERS, "false"));
	}

	public void setHandleInModTimeOrder(final boolean enabled)
	{
		// Writing "true" or "false" keeps every value within the exact-match check of the matching
		// getter.
		this.setModelProperty(SourceMultiFolderModel.P_HANDLE_FILES_IN_MOD_TIME_ORDER, enabled ? "true" : "false", false);
	}

	public void setIgnoreInvisible(final boolean enabled)
	{
		this.setModelProperty(SourceMultiFolderModel.P_IGNORE_INVISIBLE, enabled ? "true" : "false", false);
	}

	public void setIgnoreZeroSized(final boolean enabled)
	{
		this.setModelProperty(SourceMultiFolderModel.P_IGNORE_ZERO_SIZED, enabled ? "true" : "false", false);
	}

	public void setScanSubfolders(final boolean enabled)
	{
		this.setModelProperty(SourceMultiFolderModel.P_SCAN_SUBFOLDERS, enabled ? "true" : "false", false);
	}

}
