/*
 * Declares no fields or methods; only the implicit constructor exists.
 */
package com.brarovex.videotray.constants;

public class VideoTrayConstants {
}
