/*
 * Lists the two authentication kinds this code distinguishes: API key or cookie.
 */
package com.cyteria.elefin.jellyseerr

enum class JellyseerrAuthType {
    API_KEY,
    COOKIE
}
