package main.java.encephalon.writers;

import com.google.gson.Gson;

/**
 * Serializes an object to json using Gson.
 * 
 *
 */
public class JsonWriter {
	
	private static Gson gson = new Gson();
	private String result;
	
	public JsonWriter(Object obj) {
		
		result = gson.toJson(obj);
	}
	
	@Override
	public String toString() {
		
		return result;
	}
}
