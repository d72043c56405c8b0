package com.cyteria.elefin.danmu

import com.dravinor.danmaku.api.DanmakuSession

/**
 * 弹幕数据仓库接口。
 *
 * 调用方通过此接口获取弹幕，对 dandanplay 实现细节无感知。
 *
 * @see DanmakuRepositoryImpl
 * @see com.cyteria.elefin.danmu.dandanplay.DanmakuProvider
 */
interface DanmakuRepository {
    /**
     * 根据作品名和集名，搜索并拉取对应的弹幕数据。
     *
     * @param subjectName 作品名（如动漫名）。
     * @param episodeName 该集名称。
     * @return 弹幕会话，查询失败时返回 null。
     */
    suspend fun fetchDanmakuSession(subjectName: String, episodeName: String): DanmakuSession?
}
