/*
 * Holds one download record in public mutable fields: id, title, source URL, local file path, MD5
 * value and update time. The no-argument constructor leaves every field null.
 */
package com.gh.accelerator.core;

public class DownloadTask {
    public Long taskId ;
    public String title ;
    public String url ;
    public String filePath ;
    public String md5 ;
    public Long updateTime ;

    public DownloadTask() {
    }

    public DownloadTask(
            Long taskId,
            String title,
            String url,
            String filePath,
            String md5,
            Long updateTime) {
        this.taskId = taskId;
        this.title = title;
        this.url = url;
        this.filePath = filePath;
        this.md5 = md5;
        this.updateTime = updateTime;
    }

}
