/*
 * Ad callback for the save/delete button: deletes after confirmation when the activity's path lies
 * in a save directory, otherwise saves a copy.
 */
package com.dorraro.HindiShayari.status;

import interfaces.QuoteItemClickListener;

class SaveOrDeleteCallback implements QuoteItemClickListener {
    final VideoPlayerActivity activity;

    @Override
    public void onItemClick(int position, String tag) {
        if (activity.isSavedFile(activity.path)) {
            activity.showDeleteDialog(activity.path, activity);
        } else {
            activity.saveVideo();
        }
    }

    SaveOrDeleteCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
