/*
 * OkHttp FileSystem whose DEFAULT implementation works on java.io.File through Okio. Opening a
 * sink creates missing parent directories and retries once if the first open fails. Failed deletes
 * and renames become IOExceptions, which are rethrown unchecked because these implementations
 * declare no checked exception.
 */
package com.gh.accelerator.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Okio;
import okio.Sink;
import okio.Source;

public interface FileSystem extends okhttp3.internal.io.FileSystem {

    FileSystem DEFAULT = new FileSystem() {

        public Source source(File file) throws FileNotFoundException {
            return Okio.source(file);
        }

        public Sink sink(File file) throws FileNotFoundException {
            try {
                return Okio.sink(file);
            } catch (FileNotFoundException e) {
                // Parents are created only after a failed open. If the second open also fails, its
                // FileNotFoundException goes to the caller.
                file.getParentFile().mkdirs();
                return Okio.sink(file);
            }
        }

        public Sink appendingSink(File file) throws FileNotFoundException {
            try {
                return Okio.appendingSink(file);
            } catch (FileNotFoundException e) {
                file.getParentFile().mkdirs();
                return Okio.appendingSink(file);
            }
        }

        public void delete(File file) {
            try {
                // A failed delete counts as an error only if the file still exists, so deleting a
                // missing file succeeds quietly.
                if (!file.delete() && file.exists()) {
                    throw new IOException("failed to delete " + file);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public void deleteContents(File directory) throws IOException {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files == null) {
                throw new IOException("not a readable directory: " + directory);
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are emptied first because File.delete fails on a non-empty
                    // directory. The directory passed in is kept, and only its contents are
                    // removed.
                    deleteContents(file);
                }
                if (!file.delete()) {
                    throw new IOException("failed to delete " + file);
                }
            }
        }

        public boolean exists(File file) {
            return file.exists();
        }

        public long size(File file) {
            return file.length();
        }

        public void rename(File from, File to) {
            try {
                // The target is deleted first so that an existing file at to is replaced. A
                // missing target is fine, because delete tolerates it.
                delete(to);
                if (!from.renameTo(to)) {
                    throw new IOException("failed to rename " + from + " to " + to);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type, so the original exception passes through
            // unchanged. The RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    };
}
