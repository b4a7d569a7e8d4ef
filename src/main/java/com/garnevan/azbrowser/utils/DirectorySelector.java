package com.garnevan.azbrowser.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Folder picker shown inside a host's dialog: the current path, a way up, the sub-folders to enter
 * and a new-folder button that the host answers through Callbacks (it asks for the name, then calls
 * createFolder). The folder shown is the selected one.
 */
public abstract class DirectorySelector {
    @Inject
    AppPreferenceManager preferenceManager;

    private final Callbacks callbacks;
    private File selectedDir;
    private TextView currentPathTv;
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> subDirNames = new ArrayList<>();

    public DirectorySelector(Callbacks callbacks) {
        this.callbacks = callbacks;
        AzBrowserApp.getAppComponent().inject(this);
    }

    protected abstract Context getContext();

    protected abstract File getInitialDirectory();

    public int getViewResId() {
        return R.layout.directory_selector;
    }

    /**
     * Binds the views of a freshly inflated getViewResId() layout and shows the initial folder.
     */
    public void initViews(View view) {
        currentPathTv = (TextView) view.findViewById(R.id.tv_current_directory);
        ListView listView = (ListView) view.findViewById(R.id.list_directories);
        // Any theme other than 0 gets black text, as the hosts' dialogs do.
        final boolean blackText = preferenceManager.getAppTheme() != 0;
        if (blackText) {
            currentPathTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, subDirNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                if (blackText) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }
                return textView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                changeDirectory(new File(selectedDir, subDirNames.get(position)));
            }
        });

        view.findViewById(R.id.btn_directory_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File parent = selectedDir.getParentFile();
                if (parent != null) {
                    changeDirectory(parent);
                }
            }
        });

        view.findViewById(R.id.btn_new_directory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onNewDirButtonClicked();
            }
        });

        changeDirectory(getInitialDirectory());
    }

    public void setSelectedDir(String path) {
        changeDirectory(new File(path));
    }

    public File getSelectedDir() {
        return selectedDir;
    }

    /**
     * Makes the folder under the selected one and enters it.
     */
    public void createFolder(String name) {
        File dir = new File(selectedDir, name);
        if (dir.mkdirs() || dir.isDirectory()) {
            changeDirectory(dir);
        }
    }

    private void changeDirectory(File dir) {
        selectedDir = dir;
        subDirNames.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Hidden folders (such as the ".temp" chunk folders) are not offered.
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    subDirNames.add(file.getName());
                }
            }
        }
        Collections.sort(subDirNames, String.CASE_INSENSITIVE_ORDER);

        if (currentPathTv != null) {
            currentPathTv.setText(dir.getAbsolutePath());
            adapter.notifyDataSetChanged();
        }
    }

    public interface Callbacks {
        void onNewDirButtonClicked();
    }
}
