/*
 * Stand-in for Nokia's Sound API, which no registry serves: the listener that a Sound reports to.
 */
package com.nokia.mid.sound;

public interface SoundListener {

	void soundStateChanged(Sound sound, int event);
}
