/*
 * Accepts or rejects Gson fields and whole classes, one method each.
 */
package com.gh.accelerator.core;

import com.google.gson.FieldAttributes;

public interface TypeFilter {

    boolean accept(FieldAttributes object);

    boolean accept(Class<?> clazz);

}
