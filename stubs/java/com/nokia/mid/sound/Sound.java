/*
 * Stand-in for Nokia's Sound API, which no registry serves. The phone's tone player is a device,
 * so this plain stand-in takes any data, empty arrays too, and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void setSoundListener(SoundListener listener) {
	}

	public void setGain(int gain) {
	}

	public void play(int loops) {
	}

	public void stop() {
	}
}
