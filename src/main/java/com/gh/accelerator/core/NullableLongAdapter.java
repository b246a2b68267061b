package com.gh.accelerator.core;

import com.gh.accelerator.core.np;
import com.gh.accelerator.core.pr;
import com.gh.accelerator.core.qr;
import com.gh.accelerator.core.rr;

import java.io.IOException;

/**
 * 读取时将 JSON null 视为空值，写出时将数值以字符串形式输出
 */
public final class NullableLongAdapter extends np {

    @Override
    public Object a(pr in) {
        // Only a NULL token is handled here; every other token is read through c_2.
        if (in.a_5() == qr.NULL) {
            in.f_2();
            return null;
        }
        return in.c_2();
    }

    @Override
    public void a(rr out, Object value) throws IOException {
        // Any non-null value that is not a Number throws ClassCastException here.
        Number number = (Number) value;
        if (number == null) {
            out.e();
        } else {
            out.b(number.toString());
        }
    }
}
