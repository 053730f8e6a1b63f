/*
 * Watches a directory tree with one FileObserver per directory, since a FileObserver reports only
 * events in the directory it was given. The root instance, built with temp == 0, walks the tree
 * breadth first in its constructor and puts itself and an observer for each subdirectory into
 * children. Those child observers are built with temp 1 so that they do not walk again.
 * startWatchingAll on the root starts every collected observer. Events are only logged, using this
 * observer's directory to form full paths.
 */
package com.zalvadex.magicstick.utils;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RecursiveFileObserver extends FileObserver {

    private String path;

    private List<RecursiveFileObserver> children = new ArrayList<RecursiveFileObserver>();

    /**
     * Any temp other than 0 gives a single-directory observer whose children list stays empty.
     */
    public RecursiveFileObserver(String path,int temp) {
        super(path);

        this.path = path;

        if(temp ==0){

            collectSubDirs(path);

        }
    }

    private List<File> collectSubDirs(String directoryName) {

        List<File> subdirs = new ArrayList<File>();

        List<File> dirQueue = new LinkedList<File>();

        File startPath = new File(directoryName);

        File[] files = startPath.listFiles();

        // The root adds itself, so startWatchingAll also starts watching the top directory.
        children.add(this);

        if (files != null) {

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    dirQueue.add(files[i]);
                    RecursiveFileObserver child = new RecursiveFileObserver(files[i].getAbsolutePath(),1);
                    children.add(child);
                }
            }
        }
        while (!dirQueue.isEmpty()) {

            File currentDir = dirQueue.remove(0);

            if (currentDir.isDirectory()) {
                RecursiveFileObserver child = new RecursiveFileObserver(currentDir.getAbsolutePath(),1);
                children.add(child);
                File[] currentFiles = currentDir.listFiles();
                if (currentFiles != null) {

                    for (int i = 0; i < currentFiles.length; i++) {

                        if (currentFiles[i].isDirectory()) {

                            dirQueue.add(currentFiles[i]);

                            RecursiveFileObserver grandchild = new RecursiveFileObserver(currentFiles[i].getAbsolutePath(),1);
                            children.add(grandchild);

                        }
                    }
                }
            }
        }
        return subdirs;
    }

    /**
     * Only the root instance has children, so calling this on a child observer starts nothing.
     */
    public void startWatchingAll() {

        for (Iterator<RecursiveFileObserver> iterator = children.iterator(); iterator.hasNext();) {
            RecursiveFileObserver subfo = iterator.next();
            subfo.startWatching();
        }
    }

    @Override
    public void onEvent(int event, String path) {

        // Masking with ALL_EVENTS drops flag bits outside the event set, so the cases compare
        // plain event codes. path is relative to this observer's directory.
        switch (FileObserver.ALL_EVENTS & event) {

            case FileObserver.CREATE:

                // CREATE adds an extra line when the name contains "aee" anywhere, while DELETE
                // checks only for it as a prefix.
                if(path.contains("aee")){
                    Log.i("DirChangedListener", "event: AEE文件或目录被创建, path: " + this.path + "/" + path);
                }

                Log.i("DirChangedListener", "event: 文件或目录被创建, path: " + this.path + "/" + path);

                break;

            case FileObserver.DELETE:
                Log.i("DirChangedListener", "event: 文件或目录被删除, path: " + this.path + "/" + path);

                if(path.startsWith("aee")){
                    Log.i("DirChangedListener", "event: aee 文件或目录被删除, path: " + this.path + "/" + path);
                }

                break;

            default:


                break;
        }
    }
}
