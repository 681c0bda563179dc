/*
 * Stand-in for the landscape video capture library's recording settings (not the real library): the size,
 * the quality, the longest recording in seconds and the largest file in MB (-1: no limit). It travels in
 * the capture intent's extras.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable
{
	public final PredefinedCaptureConfigurations.CaptureResolution resolution;

	public final PredefinedCaptureConfigurations.CaptureQuality quality;

	public final int maxDurationSeconds;

	public final int maxFileSizeMb;

	public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
			PredefinedCaptureConfigurations.CaptureQuality quality, int maxDurationSeconds, int maxFileSizeMb)
	{
		this.resolution = resolution;
		this.quality = quality;
		this.maxDurationSeconds = maxDurationSeconds;
		this.maxFileSizeMb = maxFileSizeMb;
	}
}
