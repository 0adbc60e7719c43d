/*
 * Holds one navigation drawer entry: an id, a title, an int icon value and an optional counter,
 * which stays hidden with count 0 unless the five-argument constructor or the setters change it.
 */
package eu.jalvirix.cordless.smartathome.ui;

public class SahNavDrawerItem {
	
	private String title;
	private int icon;
	private int count = 0;
	private boolean counterVisibility = false;
	/**
	 * Stays -1 with the no-argument constructor; with no setter, the id is fixed once the object
	 * is built.
	 */
	private int id = -1;
	
	
	public SahNavDrawerItem(){}

	public SahNavDrawerItem(int id, String title, int icon){
		this.title = title;
		this.icon = icon;
		this.id = id;
	}

	public SahNavDrawerItem(int id, String title, int icon, boolean isCounterVisible, int count){
		this.title = title;
		this.icon = icon;
		this.counterVisibility = isCounterVisible;
		this.count = count;
		this.id = id;
	}
	
	public String getTitle(){
		return this.title;
	}	
	
	public int getIcon(){
		return this.icon;
	}	
	
	public int getCount(){
		return this.count;
	}	
	
	public boolean getCounterVisibility(){
		return this.counterVisibility;
	}	
	
	public void setTitle(String title){
		this.title = title;
	}	
	
	public void setIcon(int icon){
		this.icon = icon;
	}
	
	public void setCount(int count){
		this.count = count;
	}	
	
	public void setCounterVisibility(boolean isVisible){
		this.counterVisibility = isVisible;
	}
	
	public int getId(){
		return id;
	}
}
