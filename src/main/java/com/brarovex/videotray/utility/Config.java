package com.brarovex.videotray.utility;

/**
 * Empty holder class with no fields or methods; nothing in it is read at runtime.
 */
@SuppressWarnings("WeakerAccess")
public class Config {
}
