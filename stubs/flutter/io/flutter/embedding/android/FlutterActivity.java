// Stand-in for Flutter's FlutterActivity: the Flutter engine can't run here, so this is a plain Activity.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
