/*
 * Dexter listener for the share button from TIRAMISU on. When the check completes it sets
 * shareAfterDownload before calling downloadAndShare, so showAdAndOpen opens the general share
 * chooser once the file is saved.
 */
package com.dorraro.HindiShayari.fragments.video;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import models.VideoItem;

class MediaSharePermissionListener implements MultiplePermissionsListener {
    final VideoPlayerActivity owner;
    final VideoItem item;

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        owner.shareAfterDownload = true;
        owner.downloadAndShare(item);
    }

    MediaSharePermissionListener(VideoPlayerActivity activity, VideoItem videoItem) {
        owner = activity;
        item = videoItem;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continuing skips any custom rationale and goes straight to the system prompt.
        permissionToken.continuePermissionRequest();
    }
}
