package com.gh.accelerator.core;

public class ObjectCreator implements Instantiator {

    /**
     * The provider is ignored; every call returns a new Bag.
     */
    public ObjectCreator(Provider provider) {
    }

    @Override
    public Object newInstance() {
        return new Bag<>();
    }
}
