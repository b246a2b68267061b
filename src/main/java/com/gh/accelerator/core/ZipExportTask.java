/*
 * Exports a GestureScript's recorded actions on a background thread. Each action is written as
 * lines appended to state.tempFile, then the temp file is zipped into state.file and deleted. The
 * GestureScript carries the shared state: state.index counts written lines, state.lastTime
 * receives the elapsed time, and state.output gets onProgress for each line, onFinish after
 * success and onError on failure.
 */
package com.gh.accelerator.core;

import android.view.MotionEvent;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipOutputStream;

public class ZipExportTask extends ThreadUtils.SimpleTask<Object> {

    public final GestureScript state;

    @Override
    public void onCancel() {
    }

    @Override
    public void onFail(Throwable t) {
        // Receives the exception that ended doInBackground, for example an IOException from
        // zipping.
        state.output.onError(t);
    }

    @Override
    public Object doInBackground() throws IOException {
        // Starting point of the elapsed time stored in state.lastTime.
        long curr = UnscaleTimeUtils.getInstance().getCurrentTime();

        GestureScript.ScriptWriter writer = new LineWriter(this);
        writer.mergeEnabled = false;
        // This is the same list object as state.actions, so a merged delay set below changes the
        // recorded chunk itself.
        writer.actions = state.actions;
        writer.position = 0;
        while (writer.position < writer.actions.size()) {
            int last;
            // 开启合并时，检查从当前位置起的5个动作是否都是类型2
            boolean merge = false;
            // A merge needs five consecutive ACTION_MOVE chunks, starting at position.
            if (writer.mergeEnabled) {
                int end = writer.position + 4;
                if (end <= writer.actions.size()) {
                    merge = true;
                    for (int i = writer.position; i <= end; i++) {
                        if (writer.actionAt(i).action != MotionEvent.ACTION_MOVE) {
                            merge = false;
                            break;
                        }
                    }
                }
            }
            // For example, moves with delays of 10, 20, 30, 40 and 50 ms become one write of the
            // fifth chunk with a delay of 150, and position jumps by five.
            if (merge) {
                // 把5个动作的时长累加到最后一个动作上，只写出这一个
                int end = writer.position + 4;
                long total = 0L;
                for (int i = writer.position; i <= end; i++) {
                    total += writer.actionAt(i).delayMillis;
                }
                Chunk action = writer.actions.get(end);
                action.delayMillis = total;
                writer.prepareAction(action);
                writer.writeAction(action);
                last = writer.position + 4;
            } else {
                // Otherwise exactly one chunk is written and position advances by one.
                Chunk action = writer.actionAt(writer.position);
                writer.prepareAction(action);
                writer.writeAction(action);
                last = writer.position;
            }
            writer.position = last + 1;
        }

        ZipOutputStream zipOutputStream = null;
        // When either file is null no archive is made, but the task still goes on to the delete
        // and to onFinish.
        if(state.tempFile !=null && state.file!=null ){
            try {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(state.file));
                ZipUtils.zip(state.tempFile,"", zipOutputStream,null);
            } finally {
                if (zipOutputStream != null) {
                    // Closing the stream also finishes the zip archive, and this runs even when
                    // zipping throws.
                    zipOutputStream.close();
                }
            }
        }

        // Reached only when writing and zipping succeeded. An exception above leaves the temp file
        // on disk.
        FileUtils.delete(state.tempFile);

        state.lastTime = UnscaleTimeUtils.getInstance().getCurrentTime() - curr;

        return null;
    }

    @Override
    public void onSuccess(Object data) {
        // By this point state.index has been advanced once for every line passed to writeLine.
        state.output.onFinish(state.file, state.lastTime, state.index);
    }

    public ZipExportTask(GestureScript state){
        this.state = state;
    }

    /**
     * Appends each text line the script writer emits to the temp file.
     */
    public static class LineWriter extends GestureScript.ScriptWriter{
        public LineWriter(ZipExportTask outer) {
            // ScriptWriter is an inner class of GestureScript, so the superclass is constructed bound
            // to outer.state.
            outer.state.super(null);
            this.outer = outer;
        }

        final ZipExportTask outer;

        /**
         * Every call advances state.index and reports onProgress, even when the line could not go
         * to a file because tempFile is null or could not be created.
         */
        @Override
        public void writeLine(String line) {

            outer.state.index ++ ;
            // Encoded with the platform default charset.
            byte[] b = line.getBytes();

            File outFile = outer.state.tempFile;

            if (b != null) {
                InputStream in = new ByteArrayInputStream(b);

                boolean outputFile = false;
                if (outFile != null) {
                    // Missing parent directories are created first. If that or creating the file
                    // fails, the line is skipped rather than failing the export, and an existing
                    // path that is a directory is never written to.
                    if (outFile.exists()) {
                        // 如果文件存在， 则输出文件为它本身
                        outputFile = outFile.isFile();
                    } else {
                        boolean gotToFile = true;
                        // 如果文件不存在， 先确定父路径是否存在，
                        File parentFile = outFile.getParentFile();
                        boolean parentExists = false;
                        if (parentFile != null) {
                            if (parentFile.exists()) {
                                parentExists = parentFile.isDirectory();
                            } else {
                                parentExists = parentFile.mkdirs();
                            }
                        }
                        // 如果父路存在则创建目标文件
                        if (parentExists) {
                            try {
                                gotToFile = outFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                gotToFile = false;
                            }
                        } else {
                            gotToFile = false;
                        }
                        // 如果确认输出到外部文件
                        outputFile = gotToFile;
                    }
                } else {
                    outputFile = false;
                }

                if (outputFile) {
                    // The stream opens in append mode, so lines build up across calls and any
                    // content already in the file is kept.
                    OutputStream bufferedOutputStream = null;
                    try {
                        // 以追加方式写入
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile, true), 512 * 1024);
                        byte[] buffer = new byte[512 * 1024];
                        int count = 0;
                        // Copies the whole line through a 512 KB buffer. Closing the stream in
                        // finally flushes it to the file.
                        while ((count = in.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A line that could not be written fails the export.
                        throw new UncheckedIOException(e);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            // Reports the running line count together with the line just handled.
            outer.state.output.onProgress(outer.state.index, line);
        }
    }

}
