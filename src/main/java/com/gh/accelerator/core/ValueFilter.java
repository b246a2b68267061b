/*
 * Declares a fastjson value filter whose process method receives the bean context along with each
 * property.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.serializer.BeanContext;
import com.alibaba.fastjson.serializer.ContextValueFilter;

public interface ValueFilter extends ContextValueFilter {

    /**
     * 可以改变Value的值或者类型
     */
    Object process(BeanContext context, Object object, String name, Object value);
}
