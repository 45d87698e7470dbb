/*
 * Ad callback for the repost button that calls shareToWhatsApp and ignores both position and tag.
 */
package com.dorraro.HindiShayari.status;

import interfaces.QuoteItemClickListener;

class WhatsAppShareCallback implements QuoteItemClickListener {
    final VideoPlayerActivity activity;

    @Override
    public void onItemClick(int position, String tag) {
        activity.shareToWhatsApp();
    }

    WhatsAppShareCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
