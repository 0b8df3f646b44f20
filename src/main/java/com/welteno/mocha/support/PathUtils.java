/*
 * String-based path helpers that join segments with the platform separator and split out the
 * parent directory, file name and extension; the name helpers cut at the last File.separator and
 * the last dot.
 */
package com.welteno.mocha.support;

import java.io.File;

public class PathUtils
{
    /**
     * Null segments are skipped, and a separator is added only when neither side already has one:
     * with "/", ("a", null, "b") gives "a/b" and ("a/", "/b") gives "a//b". If every segment is
     * null, or none is given, the result is null.
     */
    public static String combine(String... segments)
    {
        String retVal = null;
        for (int i = 0; i < segments.length; i++)
        {
            if (segments[i] != null)
            {
                if (retVal == null) //first
                {
                    retVal = segments[i];
                }
                else
                {
                    if (!retVal.endsWith(File.separator) && !segments[i].startsWith(File.separator))
                    {
                        retVal += File.separator;
                    }

                    retVal += segments[i];
                }
            }
        }

        return retVal;
    }

    /**
     * File.getParent returns null when the path has no parent part, such as a bare file name.
     */
    public static String getDirectoryName(String sourceDirSettings)
    {
        return new File(sourceDirSettings).getParent();
    }

    /**
     * Cuts at the last dot of the name only: "dir/x.tar.gz" gives "x.tar", and a name with no dot
     * is returned whole.
     */
    public static String getFileNameWithoutExtension(String path)
    {
        String fileName = getFileName(path);
        int dotIndex = fileName.lastIndexOf('.');

        if (dotIndex == -1)
        {
            return fileName;
        }

        return fileName.substring(0, dotIndex);
    }

    public static String getFileName(String path)
    {
        int slashIndex = path.lastIndexOf(File.separator);
        if (slashIndex == -1)
        {
            return path;
        }
        else
        {
            return path.substring(slashIndex + 1);
        }
    }

    /**
     * Searches the whole path for the last dot, not just the file name; with no dot the result is
     * "".
     */
    public static String getExtension(String path)
    {
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex != -1)
        {
            return path.substring(dotIndex + 1);
        }

        return "";
    }
}
