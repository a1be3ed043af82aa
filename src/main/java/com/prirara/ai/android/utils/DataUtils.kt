/*
 * Holds sample hug prompts for random picks, a case-insensitive filter for explicit words, and
 * random UUID ids for records.
 */
package com.prirara.ai.android.utils

import java.util.UUID

object DataUtils {
    private val tips = listOf(
        "Two friends share a warm hug in a sunny park.",
        "A mother and her child hug each other with big smiles.",
        "Two old friends meet at a train station and hug tightly.",
        "A couple hugs under gently falling snow.",
        "Two people laugh and hug on a beach at sunset.",
        "A grandfather hugs his grandchild in a cozy living room."
    )
    /**
     * Word boundaries match only whole words, so a listed term inside a longer word is not caught;
     * nipples? matches both singular and plural.
     */
    private val nsfw = Regex("\\b(nude|naked|nsfw|sex|porn|topless|nipples?|xxx)\\b", RegexOption.IGNORE_CASE)

    fun getRandomTip(): String = tips.random()

    fun isContainNSFW(text: String): Boolean = nsfw.containsMatchIn(text)

    fun getMyId(): String = UUID.randomUUID().toString()
}
