package com.welteno.mocha;

import com.welteno.mocha.support.Globals;
import com.welteno.mocha.support.Out;
import com.welteno.mocha.support.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NSFileManager {

	/**
	 * Created once at class load; defaultManager() always returns this instance.
	 */
	private static NSFileManager defaultManager = new NSFileManager();

	public static NSFileManager defaultManager() {
		return defaultManager;
	}

	public boolean fileExistsAtPath(String path) {
		return new File(path).exists();
	}

	public boolean moveItemAtPathToPath(String srcPath, String dstPath) {
		return moveItemAtPathToPath(new File(srcPath), dstPath);
	}

	public boolean createDirectoryAtPath(String path) {
		// Creates missing parents too; returns false if the directory already exists.
		return new File(path).mkdirs();
	}

	/** Returns YES only if a file exists at the path and that file is a directory. */
	public boolean fileExistsAtPathAndIsDirectory(String path) {
		File dir = new File(path);
		return dir.exists() && dir.isDirectory();
	}

	/**
	 * A failed child delete leaves delete false, so e ends up holding -2002, not -2000. -2001
	 * means only the final delete failed.
	 */
	public boolean removeItemAtPathAndError(String path, Out<NSError> e) {
		// Delete the direct children of a directory
		File current = new File(path);
		boolean delete = current.exists();
		if (current.isDirectory() && delete) {
			// One level only: File.delete() fails on a non-empty subdirectory, stopping the loop
			// with earlier children already gone.
			for(File child : current.listFiles()){
				delete = child.delete();
				if (!delete) {
					if (e != null) {
						e.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSFileManagerDeleteItemErrorCode, null));
					}
					break;
				}
			}
		}
		// Delete the file
		if (delete) {
			delete = current.delete();
			// If the delete was unsuccessful, edge error condition
			if (!delete) {
				if (e != null) {
					e.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSFileManagerDeleteDirectoryErrorCode, null));
				}
			}
		} else {
			// The file does not exist or a child could not be deleted
			if (e != null) {
				e.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSFileManagerPathDoesNotExistErrorCode, null));
			}
			delete = false;
		}

		return delete;
	}

	/**
	 * Copies the file at the source path to the destination path, creating the
	 * destination's parent directories.
	 */
	public boolean copyItemAtPathToPathAndError(String sourcePath, String destinationPath,
			Out<NSError> e) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(sourcePath);
			File destinationFile = new File(destinationPath);
			// The absolute form has a parent even for a bare file name.
			destinationFile.getAbsoluteFile().getParentFile().mkdirs();
			out = new FileOutputStream(destinationFile);
			StreamUtil.copy(in, out);
			return true;
		} catch (IOException ex) {
			if (e != null) {
				e.setValue(NSError.errorWithException(ex));
			}
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {}
			}
		}
	}

	/** Filled in error when there's an error */
	public String[] contentsOfDirectoryAtPathAndError(String directory, Out<NSError> error) {
		String[] filePaths;
		File dir = new File(directory);
		boolean dirExists = dir.exists();
		boolean dirIsDir = dir.isDirectory();
		// A missing path gives -2002, a non-directory -2003; both return an empty array, so check
		// error to tell them from an empty directory.
		if (!dirExists || !dirIsDir) {
			if (dirExists) { // exists but is not dir
				if (error != null) {
					error.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSFileManagerPathIsNotDirectoryErrorCode,
							null));
				}
				filePaths = new String[0];
			} else {
				if (error != null) {
					error.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSFileManagerPathDoesNotExistErrorCode,
							null));
				}
				filePaths = new String[0];
			}
		} else {
			File[] files = dir.listFiles();
			filePaths = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				// Absolute paths, in the unspecified order listFiles() returns.
				filePaths[i] = files[i].getAbsolutePath();
			}
		}

		return filePaths;
	}

	private boolean moveItemAtPathToPath(File srcFile, String dstPath) {
		// Renames without copying; the result is renameTo's boolean.
		return srcFile.renameTo(new File(dstPath));
	}

}
