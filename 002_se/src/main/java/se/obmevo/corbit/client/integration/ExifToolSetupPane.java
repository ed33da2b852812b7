/*
 * Setup pane for ExifTool, using the base layout and executable field unchanged.
 */
package se.obmevo.corbit.client.integration;

import se.obmevo.external.ExifTool;

public class ExifToolSetupPane extends AExternalToolSetupPane<ExifTool>
{
}
