/*
 * Zips files and folders and extracts archives into a set of root directories. zip names each
 * target and addToZip recurses into folders and writes the entries. unzip sends every entry name
 * through getSafeFile, which picks a root by the name's folder part and keeps only the last
 * segment, so extracted files land flat in their root.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    /**
     * Resolves a zip entry name to a file under the matching root directory,
     * rejecting names that would escape it.
     */
    @NonNull
    public static File getSafeFile(@NonNull final Map<String, File> rootDir, String target) throws IOException, SecurityException {
        File result;
        int separatorIndex = target.lastIndexOf(File.separatorChar);
        // The folder part before the last separator is the lookup key, and a name with no
        // separator uses the null key. With roots {"img": A, null: B}, "img/x.png" maps to
        // A/x.png, "doc/y.txt" falls back to B/y.txt, and "z.txt" becomes B/z.txt.
        String key = separatorIndex < 0 ? null : target.substring(0, separatorIndex);
        File root = rootDir.get(key);
        if (root == null && key != null) {
            root = rootDir.get(null);
        }
        if (root == null) {
            // With no matching root and no null-key root, the entry is rejected.
            throw new SecurityException();
        } else {
            if (!root.exists()) {
                root.mkdirs();
            }

            result = new File(root, target.substring(target.lastIndexOf(File.separatorChar) + 1));
            // Only the last segment is kept, so this canonical check catches names such as
            // "img/.." whose final segment would resolve above the root.
            if (!result.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                throw new SecurityException();
            }

            File parentFile = result.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (result.exists()) {
                // An existing file with the same name is deleted, so extraction overwrites earlier
                // output.
                result.delete();
            }
        }
        return result;
    }

    public static void addToZip(@NonNull File file, @NonNull ZipOutputStream zipOutputStream, @Nullable String basePath) throws IOException {
        // For example, basePath "docs" and file a.txt give "docs/a.txt", while a null or ""
        // basePath gives "a.txt". A whitespace-only basePath is kept but gets no separator.
        String zipPath = new StringBuilder().append(basePath == null ? "" : basePath).append(
                basePath == null || basePath.trim().length() == 0 ? "" : File.separator
        ).append(file.getName()).toString();
        if (file.isDirectory()) {
            // Folders get no entry of their own, so empty folders are not stored; when listFiles
            // returns null the folder is skipped.
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File item : subFiles) {
                    addToZip(item, zipOutputStream, zipPath);
                }
            }
        } else {
            try {
                zipOutputStream.putNextEntry(new ZipEntry(zipPath));
            } catch (ZipException ze) {
                // A rejected entry, such as a duplicate name, is only printed, and this file is
                // skipped while the rest of the archive continues.
                ze.printStackTrace();
                return;
            }
            byte[] buffer = new byte[8192];
            try {
                try (BufferedInputStream bis = new BufferedInputStream(
                        new FileInputStream(file), 8192)) {
                    int length;
                    while ((length = bis.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, length);
                    }
                }
            } finally {
                // Runs even if reading the file fails, so the entry is closed before the exception
                // propagates.
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            }
        }
    }

    public static void unzip(@NonNull FileInputStream fileInputStream, @NonNull final Map<String, File> rootDirs) throws IOException, SecurityException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fileInputStream));
        byte[] buffer = new byte[8192];
        int count;
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // A SecurityException here stops extraction, and entries already written stay on
                // disk.
                File targetFile = getSafeFile(rootDirs, entry.getName());
                if (entry.isDirectory()) {
                    targetFile.mkdirs();
                } else {
                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile), 8192)) {
                        // Copies in 8 KB chunks until read reports the end of the current entry.
                        while ((count = zin.read(buffer)) > 0) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                zin.closeEntry();
            }
        } finally {
            zin.closeEntry();
            // Closing the zip stream also closes the caller's FileInputStream.
            zin.close();
        }
    }

    public static void zip(@NonNull Collection targets, @NonNull FileOutputStream outputStream) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outputStream, 8192));
        try {
            // Each element must be a File; anything else throws ClassCastException during
            // iteration.
            for (File target : (Collection<File>) targets) {
                File parentFile = target.getParentFile();
                String basePath;
                if (!target.isDirectory() && parentFile != null) {
                    // A file keeps its parent folder's name as a prefix, so /sdcard/x/a.txt is
                    // stored as x/a.txt. A folder starts from "", so its own name becomes the top
                    // folder of its entries.
                    basePath = parentFile.getName();
                } else {
                    basePath = "";
                }
                addToZip(target, zipOutputStream, basePath);
            }
        } finally {
            zipOutputStream.flush();
            // Closing finishes the archive and also closes the caller's output stream.
            zipOutputStream.close();
        }
    }
}
