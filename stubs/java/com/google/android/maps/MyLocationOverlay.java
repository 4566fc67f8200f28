// Stand-in for the Maps v1 add-on: the player's location layer, only named here.
package com.google.android.maps;

public class MyLocationOverlay
{
}
