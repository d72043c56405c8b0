package com.cyteria.elefin.danmu.dandanplay

import java.util.Locale

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * 动漫剧集名称解析器。
 *
 * 从混杂的文件名中提取动漫标题(title)和集数(episode)，
 * 用于 dandanplay 弹幕库的匹配。
 *
 * ## 支持的格式
 * - `[字幕组] 标题 - 01 [1080p].mkv`
 * - `[字幕组] 标题 S01E05 [720p].mkv`
 * - `标题 第5集.mp4`
 * - `[字幕组]标题 OVA [1080p].mkv`（归入特殊集）
 */
object AnimeEpisodeParser {

    // ── 本地忽略的匹配数据 ───────────────────
    /** 字幕组 / 制作组关键词，用于在匹配时排除。 */
    private val fansubKeywords = listOf(
        "opfans", "maplesnow", "lilith", "loli", "raw", "sub", "fansub",
        "字幕"
    )

    /**
     * 剧集编号匹配正则，按优先级排列。
     *
     * capture group 1 = 数字，group 2（可选）= 单位后缀（如“集”或者“话”）。
     */
    private val episodePatterns = listOf(
        // S01E03 格式（单独季集）
        Regex("""s\d{1,3}e(\d{1,4})""", RegexOption.IGNORE_CASE),
        // e03 / ep03 / episode 03 格式
        Regex("""\b(?:ep|episode|e)[\s._-]?(\d{1,4})\b""", RegexOption.IGNORE_CASE),
        // 第03集格式（中文）
        Regex("""第\s*([0-9一二三四五六七八九十]{1,4})\s*(集|话)?"""),
        // [01] 或 【01】 格式
        Regex("""[\[【](\d{1,4})[\]】]"""),
        // vol 03 / v03 格式
        Regex("""\b(?:vol\.?|v)[\s._-]?(\d{1,4})\b""", RegexOption.IGNORE_CASE),
        // #01 格式
        Regex("""#(\d{1,4})"""),
        // 独立的 1~4 位数字（排除 19xx / 20xx 年份形式）
        Regex("""(?<!\d)(?!19\d\d|20\d\d)(\d{1,4})(?!\d)""")
    )

    /**
     * 未明确标记剧集但含某类关键词的文件（如剧场版、OVA），统一归入特殊集。
     * 关键词：movie / OVA / OAD / 剧场版 / 特别篇 / 总集篇
     */
    private val moviePattern = Regex("""\b(movie|the\.?movie|ova|oad)\b|剧场版|特别篇|总集篇""", RegexOption.IGNORE_CASE)

    /**
     * 从文件名提取标题 & 集数
     *
     * @param fileName Jellyfin 提供的原始文件名
     * @return Pair(开头标题, 集数)。集数为 null 表示未识别到明确集数。
     */
    fun extract(fileName: String): Pair<String, String?> {
        val lower = fileName.lowercase()

        // 特殊集提取
        if (moviePattern.containsMatchIn(lower)) {
            val title = extractTitle(fileName) ?: fileName
            return Pair(title, "movie")
        }

        //提取集数
        var episode: String? = null
        // The first pattern that matches wins, so list order is priority. For "Title S01E05" the
        // S/E pattern gives "05", while the bare-digit fallback would give "01". Text is returned
        // as captured, with leading zeros and Chinese numerals kept.
        for (pattern in episodePatterns) {
            val match = pattern.find(fileName)
            val captured = match?.groupValues?.getOrNull(1)
            if (captured != null && captured.isNotBlank()) {
                episode = captured
            }
            if (episode != null) break
        }

        // Null means nothing survived cleaning, so the raw name, extension included, becomes the
        // title.
        val title = extractTitle(fileName) ?: fileName
        return Pair(title, episode)
    }

    // ── 内部解析 ──────────────────────────────────────────────

    /**
     * 从文件名中提取标题。
     *
     * 策略优先级：
     * 1. 提取方括号内的内容，选取最可能的标题。
     * 2. 方括号均为技术标签/字幕组时，fallback 到清理后的完整文件名。
     */
    private fun extractTitle(raw: String): String? {
        // 尝试查找方括号内容
        val brackets = Regex("""\[(.*?)\]""")
        // Only ASCII square brackets are scanned. The sort is stable, so equal scores keep their
        // order in the name.
        val candidates = brackets.findAll(raw).map { it.groupValues[1] }
            .filter { isPossibleTitle(it) }
            .sortedByDescending { scoreAsTitle(it) }
            .toList()

        val firstCandidate = candidates.firstOrNull()
        if (firstCandidate != null) {
            return normalizeTitle(firstCandidate)
        }

        // 若方括号区都无法选出，最终 fallback 到整个去后缀名字
        val cleaned = cleanTitle(raw)
        return if (cleaned.isNotBlank()) cleaned else null
    }

    /**
     * 判断一段方括号内文字是否有可能是标题：
     * 排除技术标签（分辨率/编码参数/语言标记）和字幕组关键词，且须包含字母。
     */
    private fun isPossibleTitle(text: String): Boolean {
        val t = text.lowercase()
        // 分辨率标记（如 1080p）
        if (Regex("""\d+p""").matches(t)) return false
        // 音视频编码参数
        if (t.contains("aac") || t.contains("flac") || t.contains("x264") ||
            t.contains("x265") || t.contains("hevc")) return false
        // 字幕语言/类型标记（单独出现时）
        if (t in listOf("chs", "cht", "jap", "jp", "eng", "raw")) return false
        // 字幕组关键词
        for (keyword in fansubKeywords) {
            // This is a substring test, so a bracket containing "sub" or "raw" anywhere is
            // dropped.
            if (t.contains(keyword)) return false
        }
        // 至少包含一个字母
        return t.any { it.isLetter() }
    }

    /**
     * 给一段文字打正面分（越大越像是标题）。
     *
     * 权重规则：
     * - 包含下划线 `_` 或空格: +2
     * - 长度适中 (2~30字符): +2
     * - 小写化后包含小写字母: +1
     * - 命中 fansubKeywords:        -5
     */
    private fun scoreAsTitle(text: String): Int {
        var score = 0
        // Example: "Title Name" scores 2+2+1 = 5. A CJK-only "进击的巨人" scores 2, since its letters
        // have no case.
        val lower = text.lowercase()

        // 下划线或空格是标题的强特征
        if (text.contains('_') || text.contains(' ')) score += 2

        // 标题长度一般在 2~30 字符
        if (text.length in 2..30) score += 2
        // 小写化后的文字中出现小写字母
        if (lower.any { it.isLowerCase() }) score += 1

        // 命中字幕组关键词大减分
        if (fansubKeywords.any { lower.contains(it) }) score -= 5

        return score
    }

    /** 清理文件名，提取核心标题文字。 */
    private fun cleanTitle(raw: String): String {
        // The extension is stripped before dots become spaces. Example:
        // "Title_Name_S01E03_1080p.mkv" becomes "Title Name".
        var t = raw
            // 去掉文件扩展名
            .replace(Regex("""\.(mkv|mp4|avi|webm|flv|ts)$""", RegexOption.IGNORE_CASE), "")
            // 下划线/点/连字符空格化，方便后续正则处理
            .replace(Regex("""[._-]+"""), " ")
            // 去掉季集标记（S01E03 / E03 / s1e1 等）
            .replace(Regex("""\bS?\d{1,3}E?\d{1,4}\b""", RegexOption.IGNORE_CASE), " ")
            // 去掉常见技术标签
            .replace(Regex("""\b(720p|1080p|2160p|4k|web[- ]?dl|bdrip|bluray|x26[45]|h26[45]|aac|flac|raw)\b""", RegexOption.IGNORE_CASE), " ")
            // 去掉年份 (1900-2099)
            .replace(Regex("""\b(19|20)\d{2}\b"""), " ")
            // 去掉中文集数标记如第03集
            .replace(Regex("""第\s*([0-9一二三四五六七八九十]{1,4})\s*(集|话)?"""), " ")
            // 去掉剩余的独立数字（排除年份形式）
            .replace(Regex("""(?<!\d)(?!19\d\d|20\d\d)(\d{1,4})(?!\d)"""), " ")
            .trim()

        // 合并多余空格
        t = t.replace(Regex("""\s+"""), " ")

        return normalizeTitle(t)
    }

    /** 规范化部分特殊的标题/别称。尤其是容易被搜索命中的具体的别称。 */
    private fun normalizeTitle(input: String): String {
        val lower = input.lowercase()
        // These are substring matches: any title containing them returns the fixed name, and the
        // first rule wins.
        if (lower.contains("one piece") || lower.contains("one_piece") || lower.contains("海贼")) {
            return "One Piece"
        }
        if (lower.contains("one punch")) return "One Punch Man"
        if (lower.contains("tokyo ghoul")) return "Tokyo Ghoul"
        // 下划线转空格并去除首尾空白
        return input.replace('_', ' ').trim()
    }

}
