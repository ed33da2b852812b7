/*
 * Holds constants shared across the client. The version string is used in the window title, three
 * data flavors stand for workflow source, action and filter models, and a CSS pseudo-class named
 * dragover marks drag-over styling.
 */
package se.obmevo.corbit.client;

import java.awt.datatransfer.DataFlavor;

import javafx.css.PseudoClass;

import se.obmevo.corbit.common.IWorkflowActionModel;
import se.obmevo.corbit.common.IWorkflowFilterModel;
import se.obmevo.corbit.common.IWorkflowSourceModel;

public class CorbitClientConstants
{
   public static String VERSION_STRING = "7.0";
   
   public static final DataFlavor FLAVOR_SOURCE = new DataFlavor(IWorkflowSourceModel.class, "Source");
   public static final DataFlavor FLAVOR_ACTION = new DataFlavor(IWorkflowActionModel.class, "Action");
   public static final DataFlavor FLAVOR_FILTER = new DataFlavor(IWorkflowFilterModel.class, "Filter");
   
   public static final PseudoClass PSEUDO_CLASS_DRAG_OVER = PseudoClass.getPseudoClass("dragover");
}
