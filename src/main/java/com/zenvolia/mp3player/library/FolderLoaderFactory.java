/*
 * Builds the folder list for the library: one media store query reads every external audio entry's
 * id and file path, and the tracks are grouped into one MediaFolder per parent directory. Each
 * folder is then given the requested media type, its directory path and a name, and the list is
 * sorted by the position stored in AppSettings.folderSortPosition. All of this runs inside an
 * AsyncTaskLoader's background load, and a failure on a single row or during sorting is printed
 * rather than ending the load.
 */
package com.zenvolia.mp3player.library;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenvolia.mp3player.app.AppSettings;
import com.zenvolia.mp3player.model.MediaFolder;
import com.zenvolia.mp3player.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FolderLoaderFactory {
    /**
     * The returned loader does nothing until its caller starts and forces it. context supplies the
     * content resolver, and type is set on every folder that is built.
     */
    public static Loader<ArrayList<MediaFolder>> createFolderLoader(final Context context, final MediaType type) {
        return new AsyncTaskLoader<ArrayList<MediaFolder>>(context) {
            public ArrayList<MediaFolder> loadFolders() {
                final ContentResolver cr = context.getContentResolver();
                String[] cols = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA
                };
                // The selection is null, so every audio row is read. Only the id and path columns
                // are requested.
                final Cursor songCursor = cr
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);
                // Group tracks by their parent directory
                HashMap<String, MediaFolder> folders = new HashMap<String, MediaFolder>();
                // A null cursor, or one with no rows, gives an empty result list.
                if (songCursor != null) {
                    if (songCursor.moveToFirst()) {
                        do {
                            try {
                                String data = songCursor.getString(songCursor
                                        .getColumnIndex(MediaStore.Audio.Media.DATA));
                                String songId = songCursor.getString(songCursor
                                        .getColumnIndex(MediaStore.Audio.Media._ID));
                                // Example: a path of /storage/music/rock/a.mp3 is grouped under
                                // /storage/music/rock. A path with no separator makes lastIndexOf
                                // return -1, so substring throws and the row is skipped by the
                                // catch below.
                                String path = data.substring(0, data.lastIndexOf(File.separator));
                                // The folder's first track is added before the folder goes into
                                // the map, so no folder in the map is ever empty.
                                if (folders.containsKey(path)) {
                                    folders.get(path).addTrack(songId, data);
                                } else {
                                    MediaFolder fld = new MediaFolder();
                                    fld.addTrack(songId, data);
                                    folders.put(path, fld);
                                }
                            } catch (Exception e) {
                                // A failing row, for example one with a null path, is skipped and
                                // the loop goes on to the next row.
                                e.printStackTrace();
                            }
                        } while (songCursor.moveToNext());
                    }
                    // Closed only once every row has been read.
                    songCursor.close();
                }
                ArrayList<MediaFolder> result = new ArrayList<MediaFolder>();
                Iterator<Map.Entry<String, MediaFolder>> it = folders.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, MediaFolder> entry = it.next();
                    MediaFolder folder = entry.getValue();
                    folder.setType(type);
                    String path = entry.getKey();
                    folder.setPath(path);
                    // The name is the last part of the folder path, so /storage/music/rock becomes
                    // rock.
                    folder.setName(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
                    result.add(folder);
                }
                try {
                    // 0 and 1 sort by path A to Z and Z to A, ignoring case; 2 and 3 sort by path
                    // length, shortest and longest first; 4 and 5 sort by track count, fewest and
                    // most first. Any other value leaves HashMap order, which is unspecified.
                    switch (AppSettings.folderSortPosition) {
                        case 0:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    return lhs.getPath().compareToIgnoreCase(rhs.getPath());
                                }
                            });
                            break;
                        case 1:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    return rhs.getPath().compareToIgnoreCase(lhs.getPath());
                                }
                            });
                            break;
                        case 2:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    // Collections.sort is stable, so folders whose paths have the
                                    // same length stay in map order.
                                    return (Integer.valueOf(lhs.getPath().length())).compareTo(rhs
                                            .getPath().length());
                                }
                            });
                            break;
                        case 3:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    return (Integer.valueOf(rhs.getPath().length())).compareTo(lhs
                                            .getPath().length());
                                }
                            });
                            break;
                        case 4:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    return (Integer.valueOf(lhs.getTrackCount())).compareTo(rhs
                                            .getTrackCount());
                                }
                            });
                            break;
                        case 5:
                            Collections.sort(result, new Comparator<MediaFolder>() {
                                @Override
                                public int compare(MediaFolder lhs, MediaFolder rhs) {
                                    return (Integer.valueOf(rhs.getTrackCount())).compareTo(lhs
                                            .getTrackCount());
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // If sorting throws, the list is still returned in whatever order it has.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public ArrayList<MediaFolder> loadInBackground() {
                // Runs on the loader's worker thread, so the query never blocks the UI.
                return loadFolders();
            }
        };
    }
}
