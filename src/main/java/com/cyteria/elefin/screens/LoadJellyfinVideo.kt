/*
 * Prepares playback of one Jellyfin item and publishes the results through the caller's
 * MutableState holders. It fetches the item's details and, for episodes or movies with danmaku
 * switched on, tries to load a danmaku session. It then inspects the first media source's video,
 * audio and selected subtitle streams, together with the settings, to pick either a
 * server-transcoded URL or a direct playback URL. For episodes it resolves the next episode, by
 * the server-given ID first and then by searching seasons. The loading flag is cleared on the
 * early return, at the end and in the outer catch.
 */
package com.cyteria.elefin.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.dravinor.danmaku.api.DanmakuSession
import com.cyteria.elefin.danmu.dandanplay.DanmakuProvider
import com.cyteria.elefin.jellyfin.AppSettings
import com.cyteria.elefin.jellyfin.JellyfinApiService
import com.cyteria.elefin.jellyfin.JellyfinItem

/**
 * Must run in a coroutine because every apiService and danmaku call is suspending. The states are
 * written in a fixed order: danmaku session, item details, the 4K flag, media URL, next-episode
 * states, then loading false. Observers may therefore see details and the URL before the
 * next-episode lookup finishes.
 */
internal suspend fun loadJellyfinVideo(
    apiService: JellyfinApiService,
    item: JellyfinItem,
    danmakuRepository: DanmakuProvider,
    settings: AppSettings,
    subtitleStreamIndex: Int?,
    danmakuEnabledState: MutableState<Boolean>,
    danmakuSessionState: MutableState<DanmakuSession?>,
    itemDetailsState: MutableState<JellyfinItem?>,
    is4KContentState: MutableState<Boolean>,
    mediaUrlState: MutableState<String?>,
    nextEpisodeIdState: MutableState<String?>,
    nextEpisodeDetailsState: MutableState<JellyfinItem?>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        // When details cannot be fetched, only the loading flag is reset. Every other state keeps
        // whatever value it held before this call.
        val details = apiService.getItemDetails(item.id) ?: run {
            Log.e("JellyfinPlayer", "Failed to fetch item details")
            isLoadingState.value = false
            return
        }
        // 剧集，或已启用弹幕的电影：加载弹幕
        if (details.type == "Episode" || (details.type == "Movie" && danmakuEnabledState.value)) {
            // This inner try keeps a danmaku failure from aborting playback setup. The error is
            // logged and the code goes on to build the video URL.
            try {
                Log.d("JellyfinPlayer", "✅ 加载弹幕: $details")
                // The series key falls back to the item's own name, then to an empty string. The
                // episode key is the episode number as text when present, otherwise the same name
                // fallbacks. So a movie with no indexNumber sends its name as both keys.
                val series = details.seriesName ?: details.name ?: ""
                val episode = details.indexNumber?.toString() ?: details.seriesName ?: details.name ?: ""
                val session  = danmakuRepository.fetch(series, episode)
                danmakuSessionState.value = session
                // This reads back the value just assigned, so it reports whether fetch returned a
                // session.
                if (danmakuSessionState.value != null) {
                    Log.d("JellyfinPlayer", "✅ 弹幕加载成功: ${danmakuSessionState.value?.totalCount}")
                } else {
                    Log.d("JellyfinPlayer", "⚠️ 未找到弹幕数据")
                }
            } catch (e: Exception) {
                Log.e("JellyfinPlayer", "❌ 弹幕加载失败: ${e.message}")
            }
        }

        itemDetailsState.value = details

        // Only the first media source is considered. Its id is passed to both URL builders and may
        // be null if the item has no sources.
        val mediaSource = details.mediaSources?.firstOrNull()
        val mediaSourceId = mediaSource?.id

        // Check if video is HEVC/H.265 or 4K (preserve quality for these)
        val videoStream = mediaSource?.mediaStreams?.find { it.type == "Video" }
        val isHevc = videoStream?.codec?.contains("hevc", ignoreCase = true) == true ||
                videoStream?.codec?.contains("h265", ignoreCase = true) == true
        // A stream counts as 4K if either dimension reaches the UHD threshold. For example,
        // 3840x1600 qualifies through its width, while 2560x1440 does not. Missing dimensions
        // count as 0.
        val is4K = (videoStream?.width ?: 0) >= 3840 || (videoStream?.height ?: 0) >= 2160
        is4KContentState.value = is4K
        // Both conditions are required. HEVC at 1920x1080 gives false, and 4K H.264 also gives
        // false.
        val shouldPreserveVideoQuality = isHevc && is4K

        // Check audio codec and determine if transcoding is needed
        // - TrueHD/DTS-HD/DTS-X need audio transcoding (video can stream)
        // - AAC can be optionally transcoded to AC3 if the user enabled AAC to AC3 transcoding
        val audioStream = mediaSource?.mediaStreams?.find { it.type == "Audio" }
        val audioCodec = audioStream?.codec?.lowercase() ?: ""
        // The codec string is already lowercased, so these substring tests match, for example,
        // "truehd" or "dts-hd ma". A plain "dts" or "eac3" codec does not match, so it stays
        // untranscoded unless the AAC rule applies.
        val isUnsupportedAudio = audioCodec.contains("truehd", ignoreCase = true) ||
                audioCodec.contains("dts-hd", ignoreCase = true) ||
                audioCodec.contains("dtshd", ignoreCase = true) ||
                audioCodec.contains("dtsx", ignoreCase = true) ||
                (audioCodec.contains("atmos", ignoreCase = true) && audioCodec.contains("truehd", ignoreCase = true))
        val shouldTranscodeAAC = settings.transcodeAacToAc3 && audioCodec.contains("aac", ignoreCase = true)
        val shouldTranscodeAudio = isUnsupportedAudio || shouldTranscodeAAC
        // For unsupported codecs such as TrueHD, audio transcoding is requested with a null target
        // codec. Only the AAC case names "ac3" explicitly.
        val transcodeToCodec = if (shouldTranscodeAAC) "ac3" else null  // Only specify target codec for AAC->AC3

        // Preserve quality for HEVC/H.265 4K video
        // Only transcode audio if unsupported or if AAC to AC3 transcoding is enabled
        if (shouldPreserveVideoQuality) {
            Log.d("JellyfinPlayer", "HDR/high-quality video detected (${videoStream?.codec}, ${videoStream?.width ?: 0}x${videoStream?.height ?: 0}) - requesting full quality")
        }
        if (isUnsupportedAudio) {
            Log.d("JellyfinPlayer", "Unsupported audio codec detected (${audioStream?.codec}) - will transcode audio while preserving video quality")
        }
        if (shouldTranscodeAAC) {
            Log.d("JellyfinPlayer", "AAC to AC3 transcoding enabled - transcoding audio from AAC to AC3 for universal device compatibility")
        }

        // Extract selected subtitle stream using the index passed to this function
        val currentSelectedSubtitle = if (subtitleStreamIndex != null) {
            // The subtitle is looked up by its stream index within the same first media source
            // used above. An index that matches no subtitle stream yields null, which is treated
            // like no selection.
            details.mediaSources
                ?.firstOrNull()
                ?.mediaStreams
                ?.find { it.type == "Subtitle" && it.index == subtitleStreamIndex }
        } else {
            null
        }

        // If external subtitle is selected AND audio needs transcoding:
        // - Disable HLS transcoding so the external subtitle works
        val subtitleIsExternal = currentSelectedSubtitle?.isExternal == true
        // Example: an external subtitle is selected and the audio is TrueHD. The flag becomes
        // true, both final audio-transcode values are forced off, and server-side transcoding is
        // skipped. An internal subtitle never triggers this.
        val shouldKeepDirectStreamForSubtitles = subtitleIsExternal && shouldTranscodeAudio

        if (subtitleIsExternal) {
            Log.d("JellyfinPlayer", "📌 USER SELECTED EXTERNAL SUBTITLE")
            Log.d("JellyfinPlayer", "   Selected: ${currentSelectedSubtitle?.displayTitle ?: currentSelectedSubtitle?.language}")
            Log.d("JellyfinPlayer", "   Index: ${currentSelectedSubtitle?.index}, IsExternal: ${currentSelectedSubtitle?.isExternal}")

            if (shouldKeepDirectStreamForSubtitles) {
                Log.w("JellyfinPlayer", "⚠️ SUBTITLE PRIORITY MODE ACTIVATED")
                Log.w("JellyfinPlayer", "   External subtitle selected + audio transcoding needed")
                Log.w("JellyfinPlayer", "   Disabling HLS transcoding to use direct streaming")
                Log.w("JellyfinPlayer", "   WHY: HLS playlists do NOT include external subtitles")
                Log.w("JellyfinPlayer", "   WHY: ExoPlayer ignores SubtitleConfiguration for HLS (Media3 limitation)")
                Log.w("JellyfinPlayer", "   RESULT: Selected subtitle will work, audio codec may not be optimal")
                Log.w("JellyfinPlayer", "   ALTERNATIVE: Use MPV player for both subtitle + audio transcoding support")
            } else {
                Log.d("JellyfinPlayer", "   ✅ Direct streaming - external subtitle will load successfully")
            }
        }

        // If an external subtitle is selected AND audio transcoding is needed, skip audio transcoding
        // so the external subtitle works with direct streaming
        val finalTranscodeAudio = if (shouldKeepDirectStreamForSubtitles) false else shouldTranscodeAudio
        // These final values feed only the direct-playback URL. The transcoded-URL branch sets its
        // own audio codec.
        val finalTranscodeCodec = if (shouldKeepDirectStreamForSubtitles) null else transcodeToCodec

        // Server-side transcoding settings
        val useServerTranscoding = settings.serverTranscodingEnabled
        val targetTranscodeCodec = settings.transcodeTargetCodec
        val transcodeCodecMaxBitrate = settings.transcodeMaxBitrateMbps
        
        // Source video codec
        val sourceCodecLower = videoStream?.codec?.lowercase() ?: ""
        val sourceIsAv1 = sourceCodecLower.contains("av1") || sourceCodecLower.contains("av01")
        val sourceIsHevc = sourceCodecLower.contains("hevc") || sourceCodecLower.contains("h265") || sourceCodecLower.contains("h.265")
        
        // Source codecs the user asked to transcode
        val shouldTranscodeAV1 = settings.transcodeAV1 && sourceIsAv1
        val shouldTranscodeHEVC = settings.transcodeHEVC && sourceIsHevc
        
        // Server-side transcoding is skipped when direct streaming is kept for subtitles
        val useTranscodedStream = if (!shouldKeepDirectStreamForSubtitles) {
            // Server transcoding needs the global switch plus a matching per-codec setting. For
            // example, an AV1 source with serverTranscodingEnabled and transcodeAV1 both true
            // gives true. An AV1 source with only transcodeHEVC enabled gives false.
            val manualRequest = useServerTranscoding && (shouldTranscodeAV1 || shouldTranscodeHEVC)
            
            if (manualRequest) {
                Log.d("JellyfinPlayer", "🔄 SERVER-SIDE TRANSCODING ENABLED")
                Log.d("JellyfinPlayer", "   Source codec: $sourceCodecLower")
                Log.d("JellyfinPlayer", "   Target codec: $targetTranscodeCodec @ ${transcodeCodecMaxBitrate}Mbps")
                // The reason label is "AV1" only for AV1 sources; any other source that reached
                // this point is labelled "HEVC".
                Log.d("JellyfinPlayer", "   Reason: ${if (sourceIsAv1) "AV1" else "HEVC"} transcoding requested")
                true
            } else {
                false
            }
        } else {
            false
        }
        
        // Both builders receive a null start time. The transcoded branch always asks for AAC
        // audio, independent of the audio analysis above, while the direct branch passes the
        // HEVC-4K flag and the final audio-transcode choices.
        val videoUrl = if (useTranscodedStream) {
            // Server-side transcoding to the user-selected codec
            apiService.getTranscodedVideoUrl(
                itemId = item.id,
                mediaSourceId = mediaSourceId,
                startTimeTicks = null,
                targetCodec = targetTranscodeCodec,
                maxBitrateMbps = transcodeCodecMaxBitrate,
                audioCodec = "aac"
            )
        } else {
            // Direct streaming
            apiService.getVideoPlaybackUrl(
                itemId = item.id,
                mediaSourceId = mediaSourceId,
                startTimeTicks = null,
                isHevc = shouldPreserveVideoQuality,
                transcodeAudio = finalTranscodeAudio,
                transcodeToCodec = finalTranscodeCodec
            )
        }
        Log.d("JellyfinPlayer", "Video URL: $videoUrl")
        // The URL is published before the next-episode search, so a failure during that search
        // does not clear it.
        mediaUrlState.value = videoUrl

        // Get next episode info if available
        var nextEpisode: JellyfinItem? = null

        // If this is an episode, find the NEXT sequential episode
        if (details.type == "Episode") {
            Log.d("JellyfinPlayer", "Episode detected. NextEpisodeId from API: ${details.nextEpisodeId}")
            Log.d("JellyfinPlayer", "Episode info: SeriesId=${details.seriesId}, Season=${details.parentIndexNumber}, Episode=${details.indexNumber}")

            // First try using NextEpisodeId from API
            if (details.nextEpisodeId != null) {
                // This call sits outside the inner try below. An exception here goes to the outer
                // catch, which clears loading but leaves the next-episode states unset.
                nextEpisode = apiService.getItemDetails(details.nextEpisodeId)
                if (nextEpisode != null) {
                    Log.d("JellyfinPlayer", "✅ Found next episode via NextEpisodeId: ${nextEpisode.name}")
                }
            }

            // Fallback: manually find next episode
            if (nextEpisode == null && details.seriesId != null && details.indexNumber != null && details.parentIndexNumber != null) {
                try {
                    Log.d("JellyfinPlayer", "NextEpisodeId not available, finding next episode in same season...")
                    Log.d("JellyfinPlayer", "Current: S${details.parentIndexNumber}E${details.indexNumber}")

                    // Get all seasons for this series
                    val seasons = apiService.getSeasons(details.seriesId)

                    // Find current season by IndexNumber, not by ID
                    val currentSeason = seasons.find { it.indexNumber == details.parentIndexNumber }

                    if (currentSeason == null) {
                        Log.e("JellyfinPlayer", "Could not find current season with IndexNumber=${details.parentIndexNumber}")
                    } else {
                        Log.d("JellyfinPlayer", "Found current season: ${currentSeason.name} (ID: ${currentSeason.id})")

                        // Try to find next episode in current season
                        val nextInSeason = apiService.getNextEpisodeInSeason(
                            details.seriesId,
                            currentSeason.id,
                            details.indexNumber,
                            details.parentIndexNumber  // Pass season INDEX NUMBER, not ID
                        )

                        if (nextInSeason != null) {
                            nextEpisode = nextInSeason
                            Log.d("JellyfinPlayer", "✅ Found next episode in same season: S${nextEpisode.parentIndexNumber}E${nextEpisode.indexNumber} - ${nextEpisode.name}")
                        } else {
                            // No more episodes in current season, get first episode of next season
                            Log.d("JellyfinPlayer", "No more episodes in S${details.parentIndexNumber}, checking next season...")

                            // Example: after the last episode of season 2, this looks for the
                            // season whose indexNumber is 3. Gaps in numbering, such as 2 followed
                            // by 4, end the search with no next episode.
                            val nextSeason = seasons.find { it.indexNumber == details.parentIndexNumber + 1 }

                            if (nextSeason != null) {
                                Log.d("JellyfinPlayer", "Found next season: ${nextSeason.name} (ID: ${nextSeason.id})")
                                // Get first episode of next season
                                val nextSeasonIndex = nextSeason.indexNumber ?: details.parentIndexNumber + 1
                                val nextSeasonFirstEpisode = apiService.getNextEpisodeInSeason(
                                    details.seriesId,
                                    nextSeason.id,
                                    0, // fromEpisodeIndex = 0 means get first episode
                                    nextSeasonIndex  // Season IndexNumber
                                )

                                if (nextSeasonFirstEpisode != null) {
                                    nextEpisode = nextSeasonFirstEpisode
                                } else {
                                    // Fallback: get first episode of next season manually
                                    val episodes = apiService.getEpisodes(details.seriesId, nextSeason.id)
                                    // This is used only when the in-season lookup from episode 0
                                    // returns null. It takes the first item getEpisodes returns
                                    // for that season, which may be null if the season is empty.
                                    nextEpisode = episodes.firstOrNull()
                                }
                                if (nextEpisode != null) {
                                    Log.d("JellyfinPlayer", "✅ Found first episode of next season: S${nextEpisode.parentIndexNumber}E${nextEpisode.indexNumber} - ${nextEpisode.name}")
                                }
                            } else {
                                Log.d("JellyfinPlayer", "No next season found (this is the last episode of the series)")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Errors during the manual search are contained here. The code still reaches
                    // the final state update with whatever was found, and loading is still cleared
                    // afterwards.
                    Log.e("JellyfinPlayer", "Error finding next episode", e)
                    e.printStackTrace()
                }
            }

            // Update final state after search
            if (nextEpisode != null) {
                // The ID and details are set together from the same item. When nothing is found,
                // both states are left as they were, not reset to null.
                nextEpisodeIdState.value = nextEpisode.id
                nextEpisodeDetailsState.value = nextEpisode
                Log.d("JellyfinPlayer", "✅✅✅ Next episode resolved: ${nextEpisode.name}, ID: ${nextEpisode.id}")
                Log.d("JellyfinPlayer", "✅ Next episode IndexNumber: ${nextEpisode.indexNumber}, Season: ${nextEpisode.parentIndexNumber}")
            } else {
                Log.d("JellyfinPlayer", "No next episode found (this might be the last episode)")
            }
        }

        // Loading is cleared only after the next-episode search, so the flag covers the whole
        // preparation sequence for episodes.
        isLoadingState.value = false

    } catch (e: Exception) {
        Log.e("JellyfinPlayer", "Error preparing video", e)
        // Any uncaught failure, including one from the URL builders or the season lookup by next
        // ID, ends here. States already written before the failure keep their new values.
        isLoadingState.value = false
    }
}
