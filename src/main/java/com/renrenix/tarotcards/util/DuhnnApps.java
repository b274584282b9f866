/*
 * Describes an app entry by English and Spanish name, package name and drawable name; the
 * five-argument constructor also sets drawable_url, which otherwise stays empty.
 */
package com.renrenix.tarotcards.util;

public class DuhnnApps {
	public String app_name = "";
	public String app_name_es = "";
	public String package_name = "";
	public String drawable_name = "";
	public String drawable_url = "";
	public DuhnnApps(String name, String nam_es, String pack, String drawable) {
		this.app_name = name;
		this.app_name_es = nam_es;
		this.package_name = pack;
		this.drawable_name = drawable;
	}
	public DuhnnApps(String name, String nam_es, String pack, String drawable, String drawable_url) {
		this.app_name = name;
		this.app_name_es = nam_es;
		this.package_name = pack;
		this.drawable_name = drawable;
		this.drawable_url = drawable_url;
	}
}
