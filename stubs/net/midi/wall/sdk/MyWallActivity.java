// Stand-in for the MIDI wall SDK: its wall screen, showing a placeholder instead of the offers.
package net.midi.wall.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class MyWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MIDI offer wall");
		setContentView(text);
		Log.i("MIDIWall", "wall opened");
	}
}
