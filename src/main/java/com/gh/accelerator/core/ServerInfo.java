/*
 * Data record holding one server entry's name, key and value strings.
 */
package com.gh.accelerator.core;

import com.aliyun.sls.android.sdk.BaseData;

public class ServerInfo extends BaseData {
    public String name;

    public String key;

    public String value;
}
