/*
 * Lists the ways tracks can be played; STREAM is the only one.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * How the audio screens play their tracks: STREAM plays them through AudioService (the
 * PLAYER_TYPE extra carries its ordinal, 0).
 */
public enum PlayerType {
	STREAM
}
