
package com.imagero.reader.jpeg;

/**
 * Named only as a parameter type (FTIPTCManager.clearIPTCNU); no member is called.
 */
public class JpegReader
{
}
