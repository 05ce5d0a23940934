package com.selbero.azimov.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;

/**
 * A simple file-based string cache
 */
public class StringCache {

	/**
	 * Retrieves the cached string
	 *
	 * @param context the application context
	 * @param path the path or file name
	 * @param isPath <code>true</code> if the given argument is the path
	 * @return the cached string or <code>null</code> if none
	 */
	public static String readString(Context context, String path, boolean isPath) {
		String returnString = "";
		if (path != null) {
			if (!isPath) {
				// A plain name is hashed into the files directory so any key maps to a valid file
				// name.
				path = StorageManager.getFilesDir(context) + HashUtils.md5(path);
			}
			File inFile = new File(path);		    BufferedReader br;

			if (!inFile.exists()) {
				return null;
			}

			FileReader fr;

			try {
				fr = new FileReader(inFile);
				br = new BufferedReader(fr);

				try {
					char[] buffer = new char[4096];
					int count = br.read(buffer);
					while (count != -1) {
						returnString += new String(buffer, 0, count);
						count = br.read(buffer);
					}

				} catch (IOException ex) {
					Logger.error("com.selbero.azimov.model.Cache", "getString", ex);
				} finally {
					try {
						br.close();
					} catch (IOException ex) {
						Logger.error("com.selbero.azimov.model.Cache", "getString", ex);
					}
				}

			} catch (FileNotFoundException ex) {
				Logger.error("com.selbero.azimov.model.Cache", "getString", ex);
				return null;
			}
		}

		// A null path returns an empty string, not null; a missing file returns null.
		return returnString;
	}

	/**
	 * Writes out the given string to a cache
	 *
	 * @param context the application context
	 * @param source the source to cache
	 * @param path the path or file name
	 * @param isPath <code>true</code> if using full path (instead fo properly
	 *		generated file name)
	 * @return <code>true</code> if the caching was a success,
	 *		<code>false</code> otherwise
	 */
	public static boolean writeString(Context context,
									  String source, String path, boolean isPath) {

		FileWriter fw;
		String stage;

		// Build the path
		if (!isPath) {
			path = StorageManager.getFilesDir(context) + HashUtils.md5(path);
		}

		// Create a new cache file (if necessary)
		File file = new File(path);
		if (!file.exists()) {
			stage = "saveString:createNewFile";
			try {
				// Check to make sure we can create the file
				if (!file.createNewFile()) {
					// createNewFile returning false means the file appeared meanwhile or cannot be
					// made; either way nothing is written.
					return false;
				}
			} catch (IOException ex) {
				Logger.error("com.selbero.azimov.model.Cache", stage, ex);
				return false;
			}
		}

		// Write to the cache
		stage = "saveString:FileWriter";
		try {
			// false truncates, so a shorter write leaves no trailing old content.
			fw = new FileWriter(file, false);
			fw.write(source);
			fw.flush();
			fw.close();
		} catch (IOException ex) {
			Logger.error("com.selbero.azimov.model.Cache", stage, ex);
			return false;
		}

		// Write finished
		return true;
	}

}
