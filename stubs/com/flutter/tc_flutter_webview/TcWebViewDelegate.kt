/* Stand-in for the webview plugin's host delegate (see TcFlutterWebviewHelp). */
package com.flutter.tc_flutter_webview

import android.app.Activity

interface TcWebViewDelegate {
    fun getActivity(): Activity
}
