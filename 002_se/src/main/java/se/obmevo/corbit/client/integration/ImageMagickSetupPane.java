/*
 * Setup pane for ImageMagick, using the base layout and executable field unchanged.
 */
package se.obmevo.corbit.client.integration;

import se.obmevo.external.ImageMagick;

public class ImageMagickSetupPane extends AExternalToolSetupPane<ImageMagick>
{
}
