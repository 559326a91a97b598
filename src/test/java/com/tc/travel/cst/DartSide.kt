/*
 * Works as a console driver: main runs the single run test through JUnitCore, and run launches
 * MainActivity. For each stdin line it calls the named channel and method as Dart would, advances
 * the main looper one second so delayed answers arrive, prints any new messages the app sent to
 * Dart, then prints the reply.
 */
package com.tc.travel.cst

import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start (see README): launches the app as Android does, then plays the Dart side with the lines
 * `<channel> <method> [JSON arguments]` read from standard input.
 */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun run() {
        val activity = launchMain().get()
        var printed = 0
        // printed counts the messages already shown, so each input line prints only those sent
        // since the previous line.
        fun printSent() = activity.dart.sentToDart.drop(printed).forEach {
            println("app -> dart: ${it.first} ${it.second}")
            printed++
        }
        System.`in`.bufferedReader().forEachLine { line ->
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            // Lines with fewer than two words, blank ones included, are skipped. Because split is
            // limited to 3, the third word keeps the rest of the line, so JSON arguments may
            // contain spaces.
            if (words.size < 2) return@forEachLine
            val reply = activity.dart.callFromDart(words[0], words[1], words.getOrNull(2)?.let { json(JSONTokener(it).nextValue()) })
            runMainLooper(1000)
            printSent()
            println("${words[0]} ${words[1]}: ${reply ?: "no handler"}")
        }
    }

    /**
     * Turns a parsed JSON value into what the channel call takes: JSONObject.NULL becomes null,
     * and objects become maps, converted value by value.
     */
    private fun json(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { json(value.get(it)) }
        else -> value
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(DartSide::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
