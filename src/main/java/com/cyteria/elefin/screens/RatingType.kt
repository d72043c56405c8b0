package com.cyteria.elefin.screens

/**
 * Kind of rating source
 */
enum class RatingType {
    RottenTomatoesFresh,
    RottenTomatoesRotten,
    RottenTomatoesAudience,
    IMDb,
    /**
     * For any rating without a dedicated entry.
     */
    Generic
}
