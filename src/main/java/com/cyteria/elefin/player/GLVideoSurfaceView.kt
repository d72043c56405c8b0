package com.cyteria.elefin.player

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.ViewGroup

/**
 * A GL surface for the video. It keeps the video's aspect ratio inside the space it is given, and release takes it
 * off the screen, which ends its GL thread.
 */
class GLVideoSurfaceView(context: Context) : GLSurfaceView(context) {
    private var videoWidth = 0
    private var videoHeight = 0

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = getDefaultSize(0, widthMeasureSpec)
        var height = getDefaultSize(0, heightMeasureSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            if (width.toLong() * videoHeight > height.toLong() * videoWidth) width = height * videoWidth / videoHeight
            else height = width * videoHeight / videoWidth
        }
        setMeasuredDimension(width, height)
    }

    fun release() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
