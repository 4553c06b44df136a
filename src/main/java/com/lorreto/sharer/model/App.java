/*
 * Plain mutable holder for one installed app: every field is set and read on its own, with no
 * checks and no derived values, so whatever the caller stores is what the lists get back.
 */
package com.lorreto.sharer.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it: label, icon, APK path and size, and the row's
 * selection and drawer state.
 */
public class App {

	private String name;
	private Drawable icon;
	private String source;
	private String packageName;
	/**
	 * The size is kept as text ready to show, such as "5.12 kB", not as a byte count.
	 */
	private String size;
	private boolean system;
	private String className;
	private String permission;
	/**
	 * Both row flags start false, so a new App shows unchecked and with its drawer closed until a
	 * setter changes them.
	 */
	private boolean checked;
	private boolean drawerClicked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDrawerClicked() {
		return drawerClicked;
	}

	public void setDrawerClicked(boolean drawerClicked) {
		this.drawerClicked = drawerClicked;
	}
}
