package com.gh.accelerator.core;

import java.util.TreeMap;

/**
 * The constructor argument is ignored; create() always returns a new, empty TreeMap.
 */
public class TreeMapAdapter implements Factory {
    public TreeMapAdapter(Provider pathNode) {
    }

    @Override
    public Object create() {
        return new TreeMap();
    }
}
