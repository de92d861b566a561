package com.example

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

// application class annotated with @HiltAndroidApp so Hilt generates the application-level dependency container
@HiltAndroidApp
class App : Application()
