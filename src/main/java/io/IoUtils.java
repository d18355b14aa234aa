package io;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes each non-null closeable and ignores the errors.
     */
    public static void closeQuietly(@Nullable Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void close(@Nullable Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * Writes text to file as UTF-8, replacing its content.
     */
    public static void writeText(File file, String text) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    /**
     * Total size in bytes of the files under dir (or of dir itself when it is a file). A null or
     * missing dir has size 0.
     */
    public static long getDirSize(@Nullable File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes dir and everything under it. A null dir is ignored.
     */
    public static void deleteDir(@Nullable File dir) {
        if (dir == null) {
            return;
        }
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }
}
