package com.gh.accelerator.core;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lazily reads the ELF header of a native library and caches the result. Integer.MAX_VALUE in a
 * cache field means "not read yet". -1 means the read failed and is cached as well, so a failure
 * is never retried.
 */
public class ElfBitnessReader {

    public static class SingletonHolder {
        public static final ElfBitnessReader INSTANCE = new ElfBitnessReader();
    }

    private ElfBitnessReader() {
    }

    public int cachedLibBits = Integer.MAX_VALUE;
    public int cachedDirBits = Integer.MAX_VALUE;

    /**
     * Reads the header of the file the app's class loader resolves for the library name "c". The
     * value cached is the raw e_machine number, not a count of bits.
     */
    public int readLibraryBits() {
        File targetLib = null;
        if (Integer.MAX_VALUE == cachedLibBits) {
            try {
                ClassLoader classLoader = Utils.getApp().getClassLoader();

                // findLibrary is looked up by reflection on every uncached call. Any reflection
                // failure caches -1.
                Method methodFindLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                // findLibrary is protected
                methodFindLibrary.setAccessible(true);
                Object retPath = methodFindLibrary.invoke(classLoader, "c");
                // A null path means the loader could not resolve the library. It falls through to
                // the -1 branch below.
                String strLibPath = (String) retPath;

                if (strLibPath != null) targetLib = new File(strLibPath);

                if (null != targetLib && targetLib.exists() && targetLib.isFile()) {
                    byte[] src = new byte[32];
                    FileInputStream ins = new FileInputStream(targetLib);
                    int len = ins.read(src, 0, 32);
                    ins.close();

                    // check the ELF magic and read the e_machine field (bytes 18-19)
                    if (len == 32
                            && src[0] == 0x7F && src[1] == 'E' && src[2] == 'L' && src[3] == 'F') {

                        // Only the two low bytes are filled and the high bytes are zero, so the
                        // result is always in 0..65535. For example, bytes 0xB7, 0x00 give 183.
                        cachedLibBits = ByteUtils.littleEndianToInt(new byte[]{src[18], src[19], 0, 0});
                    } else {
                        // A file shorter than 32 bytes, or one without the ELF magic, is treated
                        // as unreadable.
                        cachedLibBits = -1;
                    }
                } else {
                    cachedLibBits = -1;
                }
            } catch (NoSuchMethodException e) {
                Log.log(e.toString());
                e.printStackTrace();
                cachedLibBits = -1;
            } catch (IllegalAccessException e) {
                Log.log(e.toString());
                e.printStackTrace();
                cachedLibBits = -1;
            } catch (InvocationTargetException e) {
                Log.log(e.toString());
                e.printStackTrace();
                cachedLibBits = -1;
            } catch (FileNotFoundException e) {
                Log.log(e.toString());
                e.printStackTrace();
                cachedLibBits = -1;
            } catch (IOException e) {
                Log.log(e.toString());
                e.printStackTrace();
                cachedLibBits = -1;
            }
        }

        return cachedLibBits;
    }

    /**
     * Same header read as readLibraryBits, but it targets a file in the app's nativeLibraryDir.
     * The result goes into its own cache field.
     */
    public int readNativeDirBits() {
        if (Integer.MAX_VALUE == cachedDirBits) {
            File targetLib = null;

            final String pathLibDir = Utils.getApp().getApplicationInfo().nativeLibraryDir;
            File libDir = new File(pathLibDir);
            if (libDir.isDirectory()) {
                File[] files = libDir.listFiles();

                List<File> filesSorted = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile()) filesSorted.add(file);
                }

                if (filesSorted.size() > 0) {
                    // The first file in FileSizeComparator order is the one inspected.
                    Collections.sort(filesSorted, new FileSizeComparator(this));
                    targetLib = filesSorted.get(0);
                } else {
                    // Runs only when the directory holds no regular files. It falls back to
                    // whatever the class loader resolves for "c++".
                    try {
                        ClassLoader classLoader = Utils.getApp().getClassLoader();

                        Method methodFindLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                        // findLibrary is protected
                        methodFindLibrary.setAccessible(true);
                        Object retPath = methodFindLibrary.invoke(classLoader, "c++");
                        String strLibPath = (String) retPath;

                        // The resolved path is not checked for existence here. A missing file
                        // surfaces as FileNotFoundException below and caches -1.
                        if (strLibPath != null) targetLib = new File(strLibPath);
                    } catch (NoSuchMethodException e) {
                        Log.log(e.toString());
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.log(e.toString());
                        e.printStackTrace();
                    } catch(InvocationTargetException e) {
                        Log.log(e.toString());
                        e.printStackTrace();
                    }
                }

                // Reflection failures in the fallback leave targetLib null, which caches -1.
                if (null != targetLib) {
                    try {
                        byte[] src = new byte[32];
                        FileInputStream ins = new FileInputStream(targetLib);
                        int len = ins.read(src, 0, 32);
                        ins.close();

                        // check the ELF magic and read the e_machine field (bytes 18-19)
                        if (len == 32
                                && src[0] == 0x7F && src[1] == 'E' && src[2] == 'L' && src[3] == 'F') {
                            cachedDirBits = ByteUtils.littleEndianToInt(new byte[]{src[18], src[19], 0, 0});
                        } else {
                            cachedDirBits = -1;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        cachedDirBits = -1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        cachedDirBits = -1;
                    }
                } else {
                    cachedDirBits = -1;
                }
            } else {
                cachedDirBits = -1;
            }
        }

        return cachedDirBits;
    }
}
