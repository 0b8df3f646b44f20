/*
 * Extracts a zip archive, read from a file path or an already open stream, into a target directory
 * that each constructor creates. unzip walks the entries and skips .DS_Store and __MACOSX names.
 * It checks that each entry path stays inside the target, writes directories and files there, and
 * returns false on any error.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileExtractor {

    private InputStream in;
    private String zipPath;
    private String location;

    public FileExtractor(String zipPath, String location) {

        this.zipPath = zipPath;
        this.location = location;

        // The trailing slash lets entry names be appended directly, so "out" plus "a/b.txt" gives
        // "out/a/b.txt".
        if (!this.location.endsWith("/"))
            this.location += "/";

        dirChecker("");
    }

    public FileExtractor(InputStream in, String location) {

        this.in = in;
        this.location = location;

        if (!this.location.endsWith("/"))
            this.location += "/";

        dirChecker("");
    }


    public boolean unzip() {

        // Closed in finally, whether the unzip succeeds or not.
        ZipInputStream zin = null;

        try  {

            // A path takes precedence; otherwise the stream given to the second constructor is
            // read, and it too is closed in finally.
            if(this.zipPath != null) {

                FileInputStream fin = new FileInputStream(this.zipPath);

                zin = new ZipInputStream(fin);

            } else
                zin = new ZipInputStream(this.in);


            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {

                // A substring match, so a name like "x/__MACOSX/y" is skipped wherever the marker
                // appears in the path.
                if(ze.getName().contains(".DS_Store") || ze.getName().contains("__MACOSX"))
                    continue;

                Utils.log(this.getClass().getName(), "Unzipping " + ze.getName());

                // Resolved before anything is written, so an entry like "../x" throws and the
                // whole extraction returns false.
                File entryFile = resolveEntry(ze.getName());

                if (ze.isDirectory()) {

                    dirChecker(ze.getName());
                } else {

                    // Archives may list a file without an entry for its folder.
                    entryFile.getParentFile().mkdirs();

                    try (FileOutputStream fout = new FileOutputStream(entryFile)) {

                        byte[] buffer = new byte[1024];
                        int count;

                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // of the whole archive.
                        while ((count = zin.read(buffer)) != -1) {

                            fout.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                    }
                }
            }

            return true;

        } catch(Exception e) {

            Log.e("Decompress", "unzip", e);
        } finally {

            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    Log.e("Decompress", "close", e);
                }
            }
        }

        return false;
    }

    private File resolveEntry(String name) throws IOException {

        // Both paths are made canonical so ".." segments and symbolic links are resolved before
        // the prefix check.
        File base = new File(location).getCanonicalFile();
        File target = new File(location + name).getCanonicalFile();

        String basePath = base.getPath();

        // The separator is appended so a sibling such as "out2" does not pass as inside "out".
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;

        // The target directory itself is allowed, which covers a root entry such as "./".
        if (!target.equals(base) && !target.getPath().startsWith(basePath))
            throw new IOException("Zip entry is outside of the target directory: " + name);

        return target;
    }

    private void dirChecker(String dir) {

        File f = new File(location + dir);

        if(!f.isDirectory()) {

            f.mkdirs();
        }
    }
}
