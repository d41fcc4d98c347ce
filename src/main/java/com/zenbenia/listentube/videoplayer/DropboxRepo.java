package com.zenbenia.listentube.videoplayer;

import android.webkit.MimeTypeMap;

import com.zenbenia.listentube.base.App;
import com.zenbenia.listentube.dropbox.DropboxAuthManager;
import com.zenbenia.listentube.dropbox.DropboxClientFactory;
import com.zenbenia.listentube.dropbox.PicassoClient;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dropbox calls of the app. Made once the user is logged in: it builds the Dropbox and Picasso
 * clients with the stored token. Every call blocks, so callers run it off the main thread.
 */
public class DropboxRepo {
    private static DropboxRepo sInstance;

    private DropboxRepo() {
        DropboxClientFactory.init(DropboxAuthManager.getInstance().getToken());
        PicassoClient.init(App.getAppContext(), DropboxClientFactory.getClient());
    }

    public static DropboxRepo getInstance() {
        if (sInstance == null) {
            synchronized (DropboxRepo.class) {
                sInstance = new DropboxRepo();
            }
        }
        return sInstance;
    }

    /**
     * The folders and videos of one folder; "" is the root.
     */
    public List<Metadata> listFolder(String path) throws DbxException {
        return listAll(files().listFolder(path), true);
    }

    public List<Metadata> listAllVideos() throws DbxException {
        return listAll(files().listFolderBuilder("").withRecursive(true).start(), false);
    }

    public List<Metadata> searchVideos(String query) throws DbxException {
        List<Metadata> videos = new ArrayList<>();
        for (SearchMatch match : files().search("", query).getMatches()) {
            if (isVideo(match.getMetadata())) {
                videos.add(match.getMetadata());
            }
        }
        return videos;
    }

    private List<Metadata> listAll(ListFolderResult result, boolean withFolders) throws DbxException {
        List<Metadata> entries = new ArrayList<>();
        while (true) {
            for (Metadata entry : result.getEntries()) {
                if (isVideo(entry) || (withFolders && entry instanceof FolderMetadata)) {
                    entries.add(entry);
                }
            }
            if (!result.getHasMore()) {
                return entries;
            }
            result = files().listFolderContinue(result.getCursor());
        }
    }

    /**
     * The same test as DropboxFilesAdapter, which shows only files of a video MIME type.
     */
    private static boolean isVideo(Metadata item) {
        if (!(item instanceof FileMetadata)) {
            return false;
        }
        String name = item.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1));
        return type != null && type.startsWith("video/");
    }

    private static DbxUserFilesRequests files() {
        return DropboxClientFactory.getClient().files();
    }
}
