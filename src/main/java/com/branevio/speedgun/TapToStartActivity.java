/*
 * Contains only the nested AdData type, a record of four strings (app name, package name, icon and
 * description) with getters and setters. AdData also has two static lists, a normal one and an
 * exit one, shared by every caller in the process.
 */
package com.branevio.speedgun;

import java.util.ArrayList;

public class TapToStartActivity {

	public static class AdData {
		String app_name = "";
		String package_name = "";
		String app_icon = "";
		String app_desc = "";

		/**
		 * Being static, every caller reads and writes the same two lists, and both start empty.
		 */
		public static ArrayList<AdData> arrAdData = new ArrayList<AdData>();
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

		public static ArrayList<AdData> getArrAdData() {
			return arrAdData;
		}

		public static ArrayList<AdData> getArrAdDataExit() 

		{
			return arrAdDataExit;
		}

		/**
		 * Stores the passed reference rather than a copy, so later changes to that list show
		 * through getArrAdData.
		 */
		public static void setArrAdData(ArrayList<AdData> arrAdData) {
			AdData.arrAdData = arrAdData;
		}

		/**
		 * Replaces the exit list despite sharing its parameter name with setArrAdData.
		 */
		public static void setArrAdDataExit(ArrayList<AdData> arrAdData) {
			AdData.arrAdDataExit = arrAdData;
		}



		public String getApp_desc() {
			return app_desc;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public String getApp_name() {
			return app_name;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setApp_desc(String app_desc) {
			this.app_desc = app_desc;
		}

		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}

	}
}
