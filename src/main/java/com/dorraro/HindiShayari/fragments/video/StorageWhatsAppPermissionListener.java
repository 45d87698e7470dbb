/*
 * Dexter listener for the More button below TIRAMISU. Once the storage check completes it sets
 * whatsAppAfterDownload, then calls downloadAndShare, which leaves the flag in place for
 * showAdAndOpen to route the saved file to shareToWhatsApp.
 */
package com.dorraro.HindiShayari.fragments.video;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import models.VideoItem;

class StorageWhatsAppPermissionListener implements MultiplePermissionsListener {
    final VideoPlayerActivity owner;
    final VideoItem item;

    StorageWhatsAppPermissionListener(VideoPlayerActivity activity, VideoItem videoItem) {
        owner = activity;
        item = videoItem;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continuing moves on to the system prompt with no rationale of its own.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        owner.whatsAppAfterDownload = true;

        owner.downloadAndShare(item);
    }
}
