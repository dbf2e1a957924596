package com.renlara.pipcamera.inHouse;

/**
 * An in-house ad entry, as InHouseAdloadedCallback hands them on.
 */
public class AdInfo {
}
