// Stand-in for the ExoPlayer engine class PriorityTaskManager, written from the app's calls.
package com.google.android.exoplayer2.util;

/** A type only: the stand-in runs no prioritised loads. */
public final class PriorityTaskManager {}
