/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.brarovex.videotray.model;

public class NavigationDrawerItem {
}
