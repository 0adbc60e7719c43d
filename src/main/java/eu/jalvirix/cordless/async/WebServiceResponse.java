/*
 * Carries the outcome of a web service call as an Integer status plus a body. Each constructor
 * sets the status and one body field and leaves the others null, so a reader must use the getter
 * that matches how the object was built. The setters can fill further body fields later, so more
 * than one body may end up non-null.
 */
package eu.jalvirix.cordless.async;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceResponse {

	/**
	 * Boxed, so it can be null; every constructor accepts a null status as given.
	 */
	private Integer status = null;
	private JSONObject jsonObj = null;
	private JSONArray jsonArray = null;
	private ArrayList<?> arrayList = null;
	private Object object = null;
	
	public WebServiceResponse(Integer status) {
		this.status = status;
	}
	
	public WebServiceResponse(Integer status, Object object) {
		this.status = status;
		this.object = object;
	}
	
	public WebServiceResponse(Integer status, ArrayList<?> arrayList) {
		this.status = status;
		this.arrayList = arrayList;
	}
	
	public WebServiceResponse(Integer status, JSONArray jsonArray) {
		this.status = status;
		this.jsonArray = jsonArray;
	}
	
	public WebServiceResponse(Integer status, JSONObject jsonObj) {
		this.status = status;
		this.jsonObj = jsonObj;
	}
	
	public Integer getStatus() {
		return status;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}
	
	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	
	public ArrayList<?> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<?> arrayList) {
		this.arrayList = arrayList;
	}
}
