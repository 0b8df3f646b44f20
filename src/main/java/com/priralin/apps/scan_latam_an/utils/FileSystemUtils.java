/*
 * Static helpers for local files. They copy files and asset trees byte by byte, copy and delete
 * directory trees recursively, and create directories and symlinks. Others split names from
 * extensions and report free space on the internal data partition. Copies stream in 1 KB chunks,
 * and copyAssets and copyDirectory recurse per child after creating the target folder.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemUtils {

    public static void copyFile (String fromFile, String toFile) throws IOException
    {
        InputStream in = new FileInputStream(fromFile);
        OutputStream out = new FileOutputStream(toFile);

        byte[] buf = new byte[1024];
        int len;
        // Loops to end of stream; the FileOutputStream constructor has already created or
        // truncated the target file.
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    public static String getFileExtension(String fileName) {
        // Takes everything after the last dot, lowercased: "Photo.JPG" gives "jpg". With no dot,
        // lastIndexOf is -1, so the whole name comes back lowercased.
        return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    }

    public static String getFileName(String file) {

        // Removes the last dot and what follows only if at least one non-dot character follows:
        // "a.b.png" gives "a.b", while "name." stays as is.
        return file.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Empties a directory but keeps it, removing subfolders whole through removeFiles; given a
     * plain file, it deletes that file.
     */
    public static void removeDirectoryContents(File file) {
        if (file.isDirectory()) {

            File[] files = file.listFiles();

            for (File f : files) {

                if (f.isDirectory()) {

                    FileSystemUtils.removeFiles(f);
                } else
                    f.delete();
            }
        } else
            file.delete();
    }

    /**
     * Depth-first: children are deleted before their folder, since File.delete only removes empty
     * directories.
     */
    public static void removeFiles(File file) {
        if (file.isDirectory()) {

            for (File f : file.listFiles()) {

                FileSystemUtils.removeFiles(f);
            }
        }
        file.delete(); //if file! or empty folder!
    }

    /**
     * Copies all the assets from srcAssets (recursively) to dstFolderPath.
     *
     * @param assetsManager - AssetsManager instance
     * @param srcAssets The source AssetManager path.
     * @param dstFolderPath The target Folder absolute path (use / for root).
     * @return The directory dstFolderPath.
     * @throws IOException in case of any error.
     */
    public static String copyAssets(AssetManager assetsManager, String srcAssets, String dstFolderPath) throws IOException {

        createDir(dstFolderPath);

        String assets[] = assetsManager.list(srcAssets);

        for (int i = 0; i < assets.length; i++) {

            // An entry whose listing is empty is copied as a file, otherwise recursed into as a
            // folder. For example, "img/a.png" under target "/x" lands at "/x/img/a.png".
            if (assetsManager.list(addTrailingSlash(srcAssets) + assets[i]).length == 0) {

                copyAssetFile(assetsManager, addTrailingSlash(srcAssets) + assets[i], addTrailingSlash(dstFolderPath) + assets[i]);

            } else {

                copyAssets(assetsManager, addTrailingSlash(srcAssets) + assets[i], addTrailingSlash(dstFolderPath) + assets[i]);
            }
        }

        return dstFolderPath;
    }

    private static void copyAssetFile(AssetManager assetsManager, String srcAsset, String dstFile) throws IOException {

        Utils.log(FileSystemUtils.class.getName(), "Copying " + dstFile);

        InputStream in = assetsManager.open(srcAsset);
        OutputStream out = new FileOutputStream(dstFile);

        byte[] buf = new byte[1024];

        int len;

        while ((len = in.read(buf)) > 0) {

            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    private static String addTrailingSlash(String path) {

        // Expects a non-empty path, since the check reads its last character.
        if (path.charAt(path.length() - 1) != '/') {

            path += "/";
        }

        return path;
    }

    private static String addLeadingSlash(String path) {

        if (path.charAt(0) != '/') {

            path = "/" + path;
        }

        return path;
    }

    public static void createDir(String filePath) throws IOException {

        File dir = new File(filePath);

        // mkdirs can fail without throwing, so the isDirectory check afterwards turns that into an
        // IOException.
        if(dir.exists()==false) {//if it  does not exist, just create it

            dir.mkdirs();
            if (dir.isDirectory()==false)
                throw new IOException("Unable to create directory");

        }else if (dir.isDirectory()==false){
            //if it does exist then it better not be a file
            throw new IOException("Can't create directory. File exists with the same name");
        }
    }

    public static void createSymLink(String fileName, String symName) throws IOException {
        try{
            // Makes symName point at fileName; an errno failure is rethrown as IOException naming
            // both paths.
            Os.symlink(fileName, symName);
        }catch(ErrnoException err) {
            throw new IOException("Cannot create symlink :" + symName  + " to file/dir :" + fileName + " detail:" + err.getMessage());
        }
    }

    // If target does not exist, it will be created.
    public static void copyDirectory(File source, File target) throws IOException {

        // Recurses per child, creating each target folder first; a single file as source is copied
        // straight to target.
        if (source.isDirectory()) {

            if (!target.exists()) {

                if (!target.mkdirs()) {
                    throw new IOException("Cannot create dir " + target.getAbsolutePath());
                }
            }

            String[] children = source.list();

            for (int i=0; i<children.length; i++) {

                copyDirectory(new File(source, children[i]),
                        new File(target, children[i]));
            }
        } else {
            // make sure the parent directory of the target file exists
            File directory  = target.getParentFile();

            // Only missing parents are created, and a failed mkdirs ends the copy with an
            // IOException.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            copyFile(source.getAbsolutePath(), target.getAbsolutePath());
        }
    }

    public static long getAvailableInternalMemorySize() {

        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // Free bytes available to the app: available blocks times block size, so 1000 blocks of
        // 4096 bytes give 4096000.
        return availableBlocks * blockSize;
    }

}
