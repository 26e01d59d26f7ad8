/*
 * Enumerates load, expand and save states; renaming a constant changes the stored and broadcast
 * names.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/**
 * The state of a playlist manager's last load, expand or save, kept in its preferences and sent
 * by name in the STATUS extra of its broadcasts.
 */
public enum LoadStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
