/*
 * Setup pane for FFmpeg, using the base layout and executable field unchanged.
 */
package se.obmevo.corbit.client.integration;

import se.obmevo.external.FFmpeg;

public class FFmpegSetupPane extends AExternalToolSetupPane<FFmpeg>
{
}
