/*
 * Dexter listener for the download button from TIRAMISU on: once the permission check completes it
 * calls owner.downloadVideo, which clears both share flags and starts the download.
 */
package com.dorraro.HindiShayari.fragments.video;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import models.VideoItem;

class MediaDownloadPermissionListener implements MultiplePermissionsListener {
    final VideoPlayerActivity owner;
    final VideoItem item;

    MediaDownloadPermissionListener(VideoPlayerActivity activity, VideoItem videoItem) {
        owner = activity;
        item = videoItem;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continuing lets the system prompt appear without a custom rationale first.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        owner.downloadVideo(item);
    }
}
