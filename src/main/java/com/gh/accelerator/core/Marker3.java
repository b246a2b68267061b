package com.gh.accelerator.core;

//标记接口
public interface Marker3 {
}
