package com.cyteria.elefin

import android.app.Application
import android.content.Intent
import android.os.Process
import android.util.Log
import com.cyteria.elefin.crash.CrashActivity

/** The app's process: an uncaught exception opens CrashActivity with its stack trace, then the process ends. */
class ElefinApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Log.e("ElefinApplication", "Uncaught exception in ${thread.name}", e)
            startActivity(Intent(this, CrashActivity::class.java).putExtra(CrashActivity.EXTRA_LOG, e.stackTraceToString())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            Process.killProcess(Process.myPid())
        }
    }
}
