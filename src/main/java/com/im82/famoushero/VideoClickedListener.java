/*
 * Callback that SplVideoView invokes when its video surface is clicked.
 */
package com.im82.famoushero;

interface VideoClickedListener{
    void onClickedListener();
}
