/*
 * Reports the library version string and a code made by deleting every non-digit from it, so
 * "1.6.8" gives 168.
 */
package com.mividex.slotapi;

public class VersionInfo
{
	public static int getVersionCode()
	{
		return Integer.parseInt(getVersionName().replaceAll("[^\\d]", ""));
	}

	public static String getVersionName()
	{
		return "1.6.8";
	}

	public static String getDescription()
	{
		return String.format("SlotApiVersion [VersionName=%s, VersionCode=%d]",VersionInfo.getVersionName(),
				VersionInfo.getVersionCode());
	}
}
