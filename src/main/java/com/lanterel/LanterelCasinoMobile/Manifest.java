/*
 * Holds the package-specific C2D_MESSAGE permission name as a constant.
 */
package com.lanterel.LanterelCasinoMobile;

public final class Manifest
{

	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.lanterel.LanterelCasinoMobile.permission.C2D_MESSAGE";
	}

}
