package com.tc.travel.cst.util

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.systemchannels.PlatformChannel

/**
 * Keeps Dart's clipboard reads off the system clipboard in guest mode: wraps the engine's platform
 * message handler so that, while UserUtils.isGuestMode(), Dart gets no clipboard data.
 */
object HookFlutterClipBordUtil {

    fun hookClipBoard(flutterEngine: FlutterEngine) {
        val platformChannel = flutterEngine.platformChannel
        // The engine keeps its handler private; it is read to answer outside guest mode.
        val field = PlatformChannel::class.java.getDeclaredField("platformMessageHandler")
        field.isAccessible = true
        val engineHandler = field.get(platformChannel) as? PlatformChannel.PlatformMessageHandler ?: return
        platformChannel.setPlatformMessageHandler(object : PlatformChannel.PlatformMessageHandler {
            override fun getClipboardData(): CharSequence? =
                if (UserUtils.isGuestMode()) null else engineHandler.getClipboardData()

            override fun clipboardHasStrings(): Boolean =
                !UserUtils.isGuestMode() && engineHandler.clipboardHasStrings()
        })
    }
}
