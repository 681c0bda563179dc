/*
 * Stand-in for the ffmpeg wrapper's media description (not the real library): a file and what probing found.
 */
package org.ffmpeg.android;

public class Clip
{
	public String path;

	/** Seconds. */
	public double duration;

	public int width;

	public int height;

	/** Degrees the video is to be turned clockwise for display. */
	public int rotate;
}
