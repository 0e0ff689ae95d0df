/*
 * Creates, checks and deletes directories and files, some under the external storage root and some
 * under a given path. Each create and exists check first calls isExternalStoragePresent, which
 * refreshes two shared flags from the current media state. Creation results are stored in the
 * mCreate fields rather than returned, and exceptions are swallowed, so callers learn the outcome
 * only through the exists checks. Deletion and isFileEmpty work on the given File or path without
 * any storage check.
 */
package com.pribetro.android.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.pribetro.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
	
	/**
	 * Refreshed on every isExternalStoragePresent call: available is also true for read-only
	 * media, while writable is true only when the media is mounted read-write.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	private Context mContext;
	private boolean mCreateDirectorySuccess = false;
	/**
	 * Hold the result of the last mkdir or createNewFile. They keep their earlier value when the
	 * item already existed, since no creation is attempted then.
	 */
	private boolean mCreateFileSuccess = false;
	
	public FileUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; read-only media counts as not present.
	 */
	private boolean isExternalStoragePresent() { 
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = mExternalStorageAvailable = false;
		}
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * mkdir creates only the last segment, so path must already exist. Unlike createDirectory,
	 * this shows no toast when storage is missing.
	 */
	public void createDirectoryByPath(String path, String directoryName) {
		try {
			if (isExternalStoragePresent()) {
				File mediaStorageDir = new File(path + File.separator + directoryName);
				if (!mediaStorageDir.exists()){
			        mCreateDirectorySuccess = mediaStorageDir.mkdir();
			        if (!mCreateDirectorySuccess) {
			        }
			    }
			}
		} catch (Exception e) {
		}
	}
	
	public void createDirectory(String directoryName){	
		try {
			if (isExternalStoragePresent()) {
				// mkdir creates one level only: for directoryName "a/b", "a" must already exist.
				File mediaStorageDir = new File (Environment.getExternalStorageDirectory().getPath() + "/" + directoryName);
				if (!mediaStorageDir.exists()){
			        mCreateDirectorySuccess = mediaStorageDir.mkdir();
			        if (!mCreateDirectorySuccess) {
			        }
			    }
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.file_utils_no_sd_card), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * createNewFile throws IOException when the directory is missing; that failure is swallowed
	 * and the flag is left unchanged.
	 */
	public void createFile(String directoryName, String fileName) {
		try {
			if (isExternalStoragePresent()) {
				File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + directoryName + "/" + fileName);
				if (!mediaStorageDir.exists()){
			        mCreateFileSuccess = mediaStorageDir.createNewFile();
			        if (!mCreateFileSuccess) {
			        }
			    }
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Deletes depth-first, files before their directory, and ignores every delete result. A
	 * non-directory argument is left untouched. If list() returns null, the resulting exception is
	 * swallowed.
	 */
	public void deleteDirectoryRecursively(File file) {
		try {
			if (file.isDirectory()) {
			    String[] children = file.list();
			    for (int i = 0; i < children.length; i++) {
			        File child = new File(file, children[i]);
			        if (child.isDirectory()) {
			        	deleteDirectoryRecursively(child);
			        } else {
			            child.delete();
			        }
			    }
			    file.delete();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns false whenever storage is not writable, even if the entry exists; returns true for
	 * files as well as directories.
	 */
	public boolean isDirectoryExists(String path, String directoryName) {
		boolean exists = false;
		if (!isExternalStoragePresent()) {return exists;}
		File file = new File(path + File.separator + directoryName);
		if (file.exists()) {
			exists = true;
		} 
		return exists;
	}
	
	public void deleteFile(File file) {
		try {
			file.delete();
		} catch (Exception e) {
		}
	}
	
	public boolean isFileExists(String directoryName, String fileName) {
		boolean exists = false;
		if (!isExternalStoragePresent()) {return exists;}
		File file = new File (Environment.getExternalStorageDirectory().getPath() + "/" + directoryName + "/" + fileName);
		if (file.exists()) {
			exists = true;
		} 
		return exists;
	}
	
	/**
	 * Careful!!! This method accepts the full file path.
	 */
	
	public boolean isFileExists(String fileName) {
		// Still returns false when storage is not mounted writable, even for paths outside
		// external storage.
		boolean exists = false;
		if (!isExternalStoragePresent()) {return exists;}
		File file = new File (fileName);
		if (file.exists()) {
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Reads from path. The file counts as empty only if the first readLine returns null, meaning
	 * zero characters, so a file holding just a newline is not empty. A missing or unreadable file
	 * gives false.
	 */
	public boolean isFileEmpty(File file, String path) {
		boolean isFileEmpty = false;
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			if (br.readLine() == null) {
				isFileEmpty = true;
			}
			br.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return isFileEmpty;
	} 

}
