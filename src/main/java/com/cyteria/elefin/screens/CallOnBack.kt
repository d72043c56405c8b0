/*
 * Invokes the supplied back callback from a suspending context and does nothing else.
 */
package com.cyteria.elefin.screens

suspend fun callOnBack(onBack: () -> Unit) {
    onBack()
}
