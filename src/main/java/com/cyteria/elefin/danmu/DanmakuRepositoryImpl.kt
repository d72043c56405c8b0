package com.cyteria.elefin.danmu

import com.dravinor.danmaku.api.DanmakuSession
import com.cyteria.elefin.danmu.dandanplay.DanmakuProvider
import kotlinx.coroutines.CancellationException

/**
 * [DanmakuRepository] 默认实现，委托 [DanmakuProvider] 完成实际拉取。
 *
 * 异常被吞掉并返回 null（取消除外）。
 */
class DanmakuRepositoryImpl(
    private val danmakuProvider: DanmakuProvider
) : DanmakuRepository {

    override suspend fun fetchDanmakuSession(
        subjectName: String,
        episodeName: String
    ): DanmakuSession? {
        // Any Exception from the provider becomes null, the same result as no match; cancellation and
        // Errors still propagate.
        return try {
            danmakuProvider.fetch(subjectName, episodeName)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
