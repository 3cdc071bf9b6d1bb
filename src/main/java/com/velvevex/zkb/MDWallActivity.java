/*
 * Makes the SDK's wall activity available under this app's own package, adding nothing.
 */
package com.velvevex.zkb;

import net.midi.wall.sdk.MyWallActivity;

public class MDWallActivity extends MyWallActivity {

}
