package com.gh.accelerator.core;

import java.util.ArrayList;

/**
 * 创建数组Factory
 */
public class ArrayListFactory implements Factory<ArrayList> {
    public ArrayListFactory(Provider provider){

    }
    /**
     * Returns a new, empty raw list on every call; the raw type causes the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList create() {
        return new ArrayList();
    }
}
