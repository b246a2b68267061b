package com.gh.accelerator.core;

import com.blankj.utilcode.util.FileIOUtils;

/**
 * Writes the gid to the shared file.
 */
public class FileWriteTask implements Runnable {
    public final GidManager manager;
    public final String gid;

    public FileWriteTask(GidManager manager, String gid) {
        this.manager = manager;
        this.gid = gid;
    }

    @Override
    public void run() {
        FileIOUtils.writeFileFromString(GidManager.getGidFile(), gid);
    }
}
