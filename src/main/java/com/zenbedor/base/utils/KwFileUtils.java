/*
 * Static helpers over java.io.File, taking paths as strings. They cover existence and size checks,
 * path splitting that looks only at '/', recursive delete and size, whole-file read, write and
 * copy, and directory listing with optional suffix filtering. No method throws for IO failure: the
 * status is given as false, null or 0 instead. Recursive delete and size both rely on listFiles()
 * giving null for anything that is not a readable directory.
 */
package com.zenbedor.base.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件操作工具类
 */
public final class KwFileUtils {

    private KwFileUtils() {
    }

    /** No path (a download part whose folder is not made yet) exists nowhere. */
    public static boolean isExist(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * A missing file has size 0.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Extension after the last dot of the last path part, without the dot and with its case kept,
     * e.g. "a/b.GIF" gives "GIF"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        // Only '/' counts as a separator; with none, lastIndexOf gives -1 and the whole path is
        // the name. A dot in a folder is ignored, so "a.b/c" gives "", and "x/.hidden" gives
        // "hidden".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Last path part without its extension, e.g. "a/b.mp3" gives "b".
     */
    public static String getFileNameByPath(String path) {
        // Same splitting as getFileExtension, so "x/.hidden" gives "" and a name without a dot is
        // returned whole.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Parent directory, without a trailing separator.
     */
    public static String getFilePath(String path) {
        // File.getParent gives null when the path has no separator, e.g. "a.mp3".
        return new File(path).getParent();
    }

    public static void mkdir(String path) {
        // Makes all missing parents too; the result is ignored, so failure is silent.
        new File(path).mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion; children are removed
        // first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is ignored, so whatever could not be deleted stays and no error is given.
        file.delete();
    }

    /**
     * Whole file as UTF-8 text; null when it cannot be read.
     */
    public static String fileRead(String path) {
        return IOUtils.stringFromFile(new File(path));
    }

    /**
     * Replaces the file's content; the directory must exist.
     */
    public static boolean writeFile(String path, byte[] data) {
        // try-with-resources closes the stream on success and on failure; a missing directory
        // shows up as an IOException and gives false.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileCopy(String from, String to) {
        return fileCopy(new File(from), new File(to));
    }

    public static boolean fileCopy(File from, File to) {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            // Copies in 8 KB chunks; read gives -1 at the end, which ends the loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Entries of a directory (files and sub-directories); null when it is not a readable
     * directory.
     */
    public static File[] getFiles(String dir) {
        return new File(dir).listFiles();
    }

    /**
     * Entries whose name ends with one of the suffixes, e.g. ".mp3"; null when the directory is
     * not readable.
     */
    public static File[] getFiles(String dir, final String[] suffixes) {
        // Matching is case-sensitive, so ".mp3" does not match "A.MP3"; an empty suffixes array
        // accepts nothing.
        return new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                for (String suffix : suffixes) {
                    if (file.getName().endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sub-directories; null when the directory is not readable.
     */
    public static ArrayList<File> getDirs(String dir) {
        // An unreadable directory gives null, while a readable one with no sub-directories gives
        // an empty list.
        File[] files = getFiles(dir);
        if (files == null) {
            return null;
        }
        ArrayList<File> dirs = new ArrayList<File>();
        for (File f : files) {
            if (f.isDirectory()) {
                dirs.add(f);
            }
        }
        return dirs;
    }

    /**
     * Size of a file, or of everything in a directory, in the unit: 1 B, 2 KB, 3 MB, 4 GB.
     */
    public static double getFileOrFilesSize(String path, int unit) {
        double size = getSize(new File(path));
        // Divides unit - 1 times by 1024, e.g. 3,145,728 bytes with unit 3 gives 3.0; units of 1
        // or below leave the byte count.
        for (int i = 1; i < unit; i++) {
            size /= 1024;
        }
        return size;
    }

    private static long getSize(File file) {
        // A null listing means a plain file, or a directory that cannot be read, and that entry
        // counts as its own length().
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
