/*
 * Stand-in for the landscape video capture library's preset sizes and qualities (not the real library).
 */
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations
{
	public enum CaptureResolution
	{
		RES_480P(640, 480);

		public final int width;

		public final int height;

		CaptureResolution(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	public enum CaptureQuality
	{
		/** Bits per second per pixel of the frame. */
		HIGH(2.0);

		public final double bitratePerPixel;

		CaptureQuality(double bitratePerPixel)
		{
			this.bitratePerPixel = bitratePerPixel;
		}
	}
}
