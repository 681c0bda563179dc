/*
 * Stand-in for the ffmpeg wrapper's process helpers (not the real library): the callback of a run.
 */
package org.ffmpeg.android;

public class ShellUtils
{
	public interface ShellCallback
	{
		void shellOut(String shellLine);

		void processComplete(int exitValue);
	}
}
