/*
 * Callbacks through which a video detail screen displays a video, its stats, related videos and
 * comments.
 */
package com.zalnevio.goodio.ui.videodetail

import com.zalnevio.goodio.Comment
import com.zalnevio.goodio.models.VideoItem

interface VideoDetailView
{
    fun showVideo(video: VideoItem?)
    fun showMediaStats(stats: MediaStats?)
    fun showRelatedVideos(relatedVideoItems: ArrayList<VideoItem>)
    fun showComments(comments: ArrayList<Comment>)
}
