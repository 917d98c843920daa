/*
 * Keeps a small key/value store as one JSON object in a hidden file inside a hidden folder at the
 * root of shared external storage, apart from the app's private SharedPreferences. The public
 * methods check read/write storage permission first; without it they return null or false and do
 * not touch the file. The private methods read the whole file, merge one key and rewrite the whole
 * file. Every failure is logged and turned into null or false rather than thrown.
 */
package com.zenvetix.core.db;

import android.os.Environment;

import com.zenvetix.core.library.LibraryApplication;
import com.zenvetix.core.utils.Logger;
import com.zenvetix.core.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ExternalFileDB{

	/**
	 * Both names start with a dot, which hides them from default directory listings.
	 */
	private static final String FILENAME = ".external_core_sdk_main_file_db";
	private static final String FOLDER = ".external_core_sdk_db_folder";

    /**
     * Returns the whole file as one string, or null when the folder is missing or any read error
     * happens, such as a missing file.
     */
    private static String read() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!folder.exists()) {
            return null;
        }

        File file;
        FileInputStream fileInputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        try {
            file = new File(folder.getAbsolutePath() + "/" + FILENAME);
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line breaks, so multi-line content comes back joined; for JSON that
            // only removes whitespace between tokens.
            while((line = bufferedReader.readLine()) != null){
            	builder.append(line);
            }
            bufferedReader.close();
            Logger.i("[FileDatabase] [read] SUCCESS = " + builder.toString());
            return builder.toString();
            
        } catch (Exception e) {
            Logger.i("[FileDatabase] [read] Exception = " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates the folder and file as needed, then replaces the whole file content with fileDBData;
     * a null argument leaves an empty file.
     */
    private static boolean createOrUpdate(String fileDBData) {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
            Logger.i("[FileDatabase] [createOrUpdate] create directory = " + FOLDER);
        }

        File file;
        FileOutputStream fileOutputStream;
        try {
            file = new File(folder, FILENAME);
            if (!file.exists()) {
                file.createNewFile();
                Logger.i("[FileDatabase] [createOrUpdate] create file = " + FILENAME);
            }
            // A FileOutputStream opened without append mode truncates the file, so the old content
            // is gone before the new bytes are written.
            fileOutputStream = new FileOutputStream(file);

            try {
                if (fileDBData != null) {
                    fileOutputStream.write(fileDBData.getBytes());
                }
            } finally {
                fileOutputStream.close();
            }
            Logger.i("[FileDatabase] [createOrUpdate] SUCCESS");
            return true;
        } catch (Exception e) {
            Logger.i("[FileDatabase] [createOrUpdate] Exception = " + e.getMessage());
            return false;
        }
    }

	/**
	 * Any failure ends in null: no file could be read, the text is not JSON, or the key is absent.
	 */
	private static String getData(String key) {
		try {
			JSONObject json = new JSONObject(read());
			String data = json.getString(key);
    		Logger.i("[FileDatabase] [getData] = " + key + " : data = " + data);
    		return data;
		} catch (Exception e) {
    		Logger.i("[FileDatabase] [getData] Exception = " + e.getMessage());
        	return null;
        }
    }

    /**
     * Read-modify-write: the existing object is loaded, or a new one is started when there is no
     * file. The key is then set or replaced and the whole object written back. If the existing
     * content cannot be parsed, the method returns false without writing.
     */
    private static boolean addUpdateData(String key, String data) {
        Logger.i("[FileDatabase] [addUpdateData] = " + key + " : data = " + data);
        try {
            String localDBData = read();
            JSONObject json;
            if(localDBData != null){
                json = new JSONObject(localDBData);
            }else{
                json = new JSONObject();
            }
            json.put(key, data);
            return createOrUpdate(json.toString());
        } catch (Exception e) {
            Logger.i("[FileDatabase] [addUpdateData] Exception = " + e.getMessage());
            return false;
        }
    }

    /**
     * Without the storage permission the file is not read and null is returned, the same result as
     * for a missing key.
     */
    public static String getDataWithPermissions(String key) {
        if (PermissionUtils.isReadWriteExternalStoragePermission(LibraryApplication.getInstance().getContext())){
            return getData(key);
        }else{
            return null;
        }
    }

    public static boolean addUpdateWithPermissions(String key, String data) {
        if (PermissionUtils.isReadWriteExternalStoragePermission(LibraryApplication.getInstance().getContext())){
            return addUpdateData(key, data);
        }else{
            return false;
        }
    }

}
