package com.cyteria.elefin.danmu

import com.dravinor.danmaku.api.DanmakuSession
import com.cyteria.elefin.danmu.dandanplay.DanmakuProvider

/**
 * [DanmakuRepository] 默认实现，委托 [DanmakuProvider] 完成实际拉取。
 *
 * 异常被吞掉并返回 null。
 */
class DanmakuRepositoryImpl(
    private val danmakuProvider: DanmakuProvider
) : DanmakuRepository {

    override suspend fun fetchDanmakuSession(
        subjectName: String,
        episodeName: String
    ): DanmakuSession? {
        // Any Exception from the provider becomes null, the same result as no match; Errors still
        // propagate.
        return try {
            danmakuProvider.fetch(subjectName, episodeName)
        } catch (e: Exception) {
            null
        }
    }
}
