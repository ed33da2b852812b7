/*
 * Navigator page that lists one setup pane per supported external tool in a vertical container. On
 * construction it registers with the external tool manager, builds panes for the tools already
 * known, and then watches the manager's tool list to insert panes for tools added later. Panes are
 * kept in a map by tool ID, so the manager's setup, status and version callbacks can hand the
 * updated tool to the matching pane. Tools with an unrecognised ID get no pane, and their
 * callbacks do nothing.
 */
package se.obmevo.corbit.client.integration;

import com.pelbera.fx.NavigatorContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.external.ExternalToolManagerListener;
import se.obmevo.external.IExternalTool;

public class IntegrationPane extends StackPane implements NavigatorContent
{
  private VBox mpnlToolContainer;

  /**************************************************************************************************
   * Create the pane listing the setup panes of all external tools.
   */
  public IntegrationPane()
  {
    super();

    getStyleClass().addAll("integration-container");

    getChildren().add(getPaneToolContainer());

    // The manager listener is registered before any pane exists; callbacks for tools without a
    // pane fail the containsKey test and are ignored.
    CorbitClientUtil.getExternalToolManager().addExternalToolManagerListener(new ExternalToolManagerListener()
    {
      @Override
      public void externalToolSetupChanged(IExternalTool tool)
      {
        if (mmapToolSetup.containsKey(tool.getExternalToolID()))
        {
          // Passing the same tool instance leaves the property unchanged, so toolSet does not run;
          // only a different instance triggers a refill.
          mmapToolSetup.get(tool.getExternalToolID()).setTool(tool);
        }
      }
      
      @Override
      public void externalToolStatusChanged(IExternalTool tool)
      {
        if (mmapToolSetup.containsKey(tool.getExternalToolID()))
        {
          mmapToolSetup.get(tool.getExternalToolID()).setTool(tool);
        }
      }
      @Override
      public void externalToolVersionChanged(IExternalTool tool)
      {
        if (mmapToolSetup.containsKey(tool.getExternalToolID()))
        {
          mmapToolSetup.get(tool.getExternalToolID()).setTool(tool);
        }
      }

      // Usage changes are not shown on this page.
      @Override
      public void externalToolUsageChanged(List<String> rgstrUsedToolIDs)
      {
      }
    });

    int iIndex = 0;
    // The SortedList has no comparator, so it keeps the manager's order, and iIndex places the
    // panes at 0, 1, 2 and so on.
    for (IExternalTool tool : new SortedList<IExternalTool>(CorbitClientUtil.getExternalToolManager().getAllExternalTools()))
    {
      addUIForTool(tool, iIndex++);
    }

    CorbitClientUtil.getExternalToolManager().getAllExternalTools().addListener(new ListChangeListener<IExternalTool>()
    {
      @Override
      public void onChanged(ListChangeListener.Change<? extends IExternalTool> c)
      {
        while (c.next())
        {
          // Added tools are inserted at their position in the manager list, capped at the container
          // size; removals are not handled, so those panes stay.
          int iIndex = c.getFrom();
          for (IExternalTool tool : c.getAddedSubList())
          {
            // For example, with two panes shown, a tool reported at index 5 is inserted at index
            // 2. An unsupported tool adds no pane, so later indexes in the same change can run
            // past the container size, which the cap absorbs.
            addUIForTool(tool, Math.min(iIndex++, getPaneToolContainer().getChildren().size()));
          }
        }
      }
    });
  }

  /**************************************************************************************************
   * Create and add the setup pane for a tool.
   * @param tool the tool
   * @param iIndex position in the tool container
   */
  private void addUIForTool(IExternalTool tool, int iIndex)
  {
    AExternalToolSetupPane<?> pnlSetup = null;

    // Create a tool panel of the correct type
    switch (tool.getExternalToolID())
    {
      // IDs are matched exactly; any other ID leaves pnlSetup null.
      case "callas-pdftoolbox":
      {
        pnlSetup = new CallasPDFToolboxSetupPane();
        break;
      }
      case "ffmpeg":
      {
        pnlSetup = new FFmpegSetupPane();
        break;
      }
      case "exiftool":
      {
        pnlSetup = new ExifToolSetupPane();
        break;
      }
      case "imagemagick":
      {
        pnlSetup = new ImageMagickSetupPane();
        break;
      }
    }

    if (pnlSetup != null)
    {
      // A second tool with the same ID replaces the map entry, but the earlier pane stays in the
      // container.
      mmapToolSetup.put(tool.getExternalToolID(), pnlSetup);
      // The tool is set before the pane is inserted, so the pane appears already filled.
      pnlSetup.setTool(tool);
      getPaneToolContainer().getChildren().add(iIndex, pnlSetup);
    }
  }

  /**************************************************************************************************
   * @see com.pelbera.fx.NavigatorContent#getControllerNode()
   */
  @Override
  public Node getControllerNode()
  {
    return null;
  }

  /**************************************************************************************************
   * Get the container holdoing the tool panels.
   * @return VBox
   */
  private VBox getPaneToolContainer()
  {
    if (mpnlToolContainer == null)
    {
      mpnlToolContainer = new VBox();
      mpnlToolContainer.getStyleClass().add("integration-list-container");
    }
    return mpnlToolContainer;
  }

  private Map<String, AExternalToolSetupPane<?>> mmapToolSetup = new HashMap<>();
}
