/*
 * Region codes for placing a Module; REGIONS lists every value Module.setRegion accepts.
 */
package com.obrizo.ui.module;

public interface ModuleConstants {

    public static final int NORTH_WEST = 0;
    public static final int SOUTH_WEST = 1;
    public static final int NORTH_EAST = 2;
    public static final int SOUTH_EAST = 3;
    public static final int CENTER = 4;
    public static final int[] REGIONS = {NORTH_WEST,  SOUTH_WEST,  NORTH_EAST,  SOUTH_EAST,  CENTER};
}
