/*
 * Browses folders through a chain of alert dialogs: showDialog rebuilds the listing of currentPath
 * and shows it, and when a folder row is chosen it moves currentPath there and calls itself again.
 * File rows go to every file listener, and the optional button reports the folder on screen to
 * every directory listener. The suffix filter and the button option are read each time a dialog is
 * built, so changing them affects only later dialogs.
 */
package com.zalvolor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder's sub-folders and the files whose names end with the given suffix. A chosen
 * folder is opened in turn ("..", the parent); a chosen file goes to the file listeners.
 */
public class FileDialog {

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    private static final String PARENT_DIR = "..";
    private final Activity activity;
    private File currentPath;
    private String[] fileList;
    private String fileEndsWith = "";
    private boolean selectDirectoryOption = false;
    private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();
    private final List<DirectorySelectedListener> dirListeners = new ArrayList<DirectorySelectedListener>();

    public FileDialog(Activity activity, File path) {
        this.activity = activity;
        currentPath = path;
    }

    public void setFileEndsWith(String fileEndsWith) {
        // Both the suffix and each name are lowercased, so ".XML" matches "genesis.xml"; null
        // becomes the empty suffix, which every name ends with, so every file is listed.
        this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : "";
    }

    public void setSelectDirectoryOption(boolean selectDirectoryOption) {
        this.selectDirectoryOption = selectDirectoryOption;
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListeners.add(listener);
    }

    public void addDirectoryListener(DirectorySelectedListener listener) {
        dirListeners.add(listener);
    }

    public void showDialog() {
        loadFileList();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentPath.getPath());
        if (selectDirectoryOption) {
            builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reports the folder being shown, not any row in it.
                    for (DirectorySelectedListener l : dirListeners) l.directorySelected(currentPath);
                }
            });
        }
        builder.setItems(fileList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The parent row maps to getParentFile; any other row is resolved inside the
                // current folder.
                File chosen = fileList[which].equals(PARENT_DIR) ? currentPath.getParentFile() : new File(currentPath, fileList[which]);
                dialog.dismiss();
                if (chosen.isDirectory()) {
                    currentPath = chosen;
                    showDialog();
                } else {
                    for (FileSelectedListener l : fileListeners) l.fileSelected(chosen);
                }
            }
        });
        builder.show();
    }

    private void loadFileList() {
        List<String> names = new ArrayList<String>();
        // Only a folder that has a parent gets the parent row, and that row stays first, ahead of
        // the sorted names.
        if (currentPath.getParentFile() != null) names.add(PARENT_DIR);
        // list() gives null for a path that is not a readable folder; the listing then holds at
        // most the parent row.
        String[] found = currentPath.list();
        if (found != null) {
            Arrays.sort(found);
            for (String name : found) {
                File f = new File(currentPath, name);
                // Folders are kept whatever the suffix, so the user can still go into them.
                if (f.isDirectory() || name.toLowerCase().endsWith(fileEndsWith)) names.add(name);
            }
        }
        fileList = names.toArray(new String[0]);
    }
}
