/*
 * Plays one raw sound resource at a time. play releases any current player before it creates a new
 * one, and each player releases itself when playback completes.
 */
package com.prilaza.audio

import android.content.Context
import android.media.MediaPlayer

object AudioPlayer {
    private var mMediaPlayer: MediaPlayer? = null

    fun stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    fun play(c: Context, rid: Int) {
        stop()
        mMediaPlayer = MediaPlayer.create(c, rid)
        mMediaPlayer!!.setOnCompletionListener { stop() }
        mMediaPlayer!!.start()
    }
}
