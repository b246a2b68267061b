package com.gh.accelerator.core;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by size, smallest first.
 */
public class FileSizeComparator implements Comparator<File> {

    public final ElfBitnessReader reader;

    public FileSizeComparator(ElfBitnessReader reader) {
        this.reader = reader;
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.length(), b.length());
    }
}
