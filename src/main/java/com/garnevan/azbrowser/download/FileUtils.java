/*
 * Static helpers for files addressed as a folder plus a name, as used for chunk files and finished
 * downloads. getAbsolutePath joins the two parts with a plain slash, and rename and move choose a
 * free target name through findAvailableName so an existing file is not overwritten. Failures are
 * mostly printed and swallowed: create still returns the File, getInputStream returns null, and
 * move returns null.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static File create(String fathAddress, String filename) {
        File file = new File(getAbsolutePath(fathAddress, filename));
        try {
            // createNewFile leaves an existing file alone and returns false, and an IOException is
            // only printed, so the caller gets the File either way.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void delete(String fathAddress, String filename) {
        File file = new File(getAbsolutePath(fathAddress, filename));
        file.delete();
    }

    public static String rename(String folder, String oldname, String newname) {
        // The free name is picked before renaming, so the returned name can differ from newname,
        // and it is returned even when oldname does not exist and nothing was renamed.
        String filename = findAvailableName(folder, newname);
        File oldFile = new File(folder, oldname);
        File newFile = new File(folder, filename);
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }

        return filename;
    }

    public static String move(String path, String dest, String filename) {
        String newName;
        try {
            File dir = new File(dest);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            newName = findAvailableName(dest, filename);
            // Both streams are closed however the copy ends.
            try (InputStream in = new FileInputStream(getAbsolutePath(path, filename));
                 OutputStream out = new FileOutputStream(getAbsolutePath(dest, newName))) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            // The source is deleted only after the copy finishes without an exception; on any
            // failure newName becomes null and the source file stays.
            FileUtils.delete(path, filename);
        } catch (Exception e) {
            e.printStackTrace();
            newName = null;
        }
        return newName;
    }

    public static long size(String path, String filename) {
        String filePath = getAbsolutePath(path, filename);
        File file = new File(filePath);
        return file.length();
    }

    public static FileInputStream getInputStream(String address, String filename) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getAbsolutePath(address, filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    public static String getAbsolutePath(String fathAddress, String filename) {
        return fathAddress + "/" + filename;
    }

    //================================= private methods ================================================================================================================================================

    /**
     * Find available name for file
     *
     * @return available name
     */
    private static String findAvailableName(String folder, String filename) {
        String name = filename;
        File file = new File(folder, name);

        String mainName = Utils.getFileMainName(filename);
        String extension = Utils.getFileExtension(filename);

        int index = 0;
        // Example: if report.pdf exists, candidates are the main name plus _0, then _1 and so on,
        // followed by the extension, and the first one that does not exist is returned; the
        // counter starts at 0 on each call.
        while (file.exists()) {
            name = mainName + "_" + String.valueOf(index) + extension;
            file = new File(folder, name);
            index++;
        }

        return name;
    }
}
