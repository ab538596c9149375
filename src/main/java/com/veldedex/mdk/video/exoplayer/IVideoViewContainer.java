/*
 * Gives access to the VideoView held by the implementing object.
 */
package com.veldedex.mdk.video.exoplayer;

public interface IVideoViewContainer {
  VideoView getVideoView();
}
