/*
 * Ad callback for the share button; the tag picks the MIME type, with "vid" anywhere in it meaning
 * video/mp4 and anything else image/jpg.
 */
package com.dorraro.HindiShayari.status;

import interfaces.QuoteItemClickListener;

class ShareCallback implements QuoteItemClickListener {
    final VideoPlayerActivity activity;

    @Override
    public void onItemClick(int position, String tag) {
        if (tag.contains("vid")) {
            activity.shareFile("video/mp4", activity.path, activity);
        } else {
            activity.shareFile("image/jpg", activity.path, activity);
        }
    }

    ShareCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
