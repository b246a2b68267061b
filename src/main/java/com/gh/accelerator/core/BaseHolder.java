package com.gh.accelerator.core;

public abstract class BaseHolder {
}
