/*
 * Extractor media source listener that ignores every load error.
 */
package com.veldedex.mdk.video.exoplayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;

class EmptyExtractorEventListener implements ExtractorMediaSource.EventListener{

    @Override
    public void onLoadError(IOException error) {
    }
}
