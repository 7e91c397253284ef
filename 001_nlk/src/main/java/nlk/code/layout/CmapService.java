/*
 * Collects services, menus and options as untyped objects in three separate vectors, along with a
 * name. Each add method prints a trace line and then appends to its vector. The getters hand back
 * the live vectors rather than copies.
 */
package nlk.code.layout;

import java.util.Vector;

public class CmapService{
	

	Vector services = new Vector();
	Vector menus = new Vector();
	Vector options = new Vector();
	String name = null;

	public CmapService(){}
	
	public CmapService(Object service2){
		
	}
	
	public void addMenu(Object menu)
	{
		System.out.println("Adding Menu");
		menus.add(menu);
	}
	
	public void addOption(Object option)
	{
		System.out.println("Adding Option");
		options.add(option);
	}
	
	public void addService(Object service)
	{
		System.out.println("Adding Service");
		this.services.add(service);
	}

	public Vector getServices() {
		return services;
	}

	public Vector getMenus() {
		return menus;
	}

	/**
	 * Replaces the vector itself, so later addService calls append to the caller's vector.
	 */
	public void setServices(Vector vector) {
		services = vector;
	}

	public void setMenus(Vector vector) {
		menus = vector;
	}

	public Vector getOptions() {
		return options;
	}

	public void setOptions(Vector vector) {
		options = vector;
	}

	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}

}
