/*
 * Turns a clicked Dropbox file into a temporary streaming link and posts it on the EventBus as a
 * new Dropbox video. run makes a blocking API call, so callers submit it to a worker pool.
 * DropboxClientFactory.init must have run first.
 */
package com.zenbenia.listentube.dropbox;

import com.zenbenia.listentube.videoplayer.NewVideoModel;
import com.zenbenia.listentube.videoplayer.VideoModel;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetTemporaryLinkResult;

import org.greenrobot.eventbus.EventBus;

public class DropboxFileClickedRunnable implements Runnable {
    private final FileMetadata mFile;
    private final String mKey;

    public DropboxFileClickedRunnable(FileMetadata metadata, String key) {
        mFile = metadata;
        mKey = key;
    }

    @Override
    public void run() {
        try {
            GetTemporaryLinkResult result = DropboxClientFactory.getClient().files().getTemporaryLink(mFile.getPathDisplay());
            VideoModel model = new VideoModel(System.currentTimeMillis(), mFile.hashCode(), mFile.getName(), result.getLink(), 0L, result.getMetadata().getPathLower(), mKey);
            EventBus.getDefault().post(new NewVideoModel(model, NewVideoModel.TYPE_DROP_BOX));
        } catch (DbxException e) {
            e.printStackTrace();
        }
    }
}
