/*
 * Callback that SplVideoView invokes when the splash video finishes playing.
 */
package com.im82.famoushero;

interface VideoFinishedListener{
    void onVideoFinished(); 
}
