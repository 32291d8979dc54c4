/*
 * Holds an app's name, package name and icon URL, each defaulting to an empty string.
 */
package com.branevio.speedgun;

public class HomeHeaderAppClass
{
	public String app_name = "";
	public String app_pakage_name = "";
	public String app_icon_url = "";
	
}
