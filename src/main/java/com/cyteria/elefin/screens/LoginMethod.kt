/*
 * Two-valued choice between credential sign-in and QuickConnect sign-in.
 */
package com.cyteria.elefin.screens

enum class LoginMethod { CREDENTIALS, QUICKCONNECT }
