package com.tc.travel.cst

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Launches MainActivity as Android does. */
fun launchMain(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/** The Dart side of the activity's engine. */
val MainActivity.dart: BinaryMessenger get() = flutterEngine!!.dartExecutor.binaryMessenger

/** Calls the app as Dart does; fails when no plugin handles the channel. */
fun MainActivity.call(channel: String, method: String, arguments: Any? = null) =
    dart.callFromDart(channel, method, arguments) ?: throw AssertionError("no handler on $channel")

/** The calls that the app has sent to Dart on a channel, as "method arguments". */
fun MainActivity.sent(channel: String) = dart.sentToDart.filter { it.first == channel }.map { it.second.toString() }

fun runMainLooper(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
