/*
 * Parses a JSON object string into a tree of HashMaps and ArrayLists: each nested object becomes a
 * Map<String,Object>, each array a List<Object>, and leaf values stay as org.json returns them.
 * The parsing constructor fills the map, after which getAttr, hasAttr, setAttr and removeAttr read
 * and change it, and getJsonStr writes one entry back out with Gson. The no-argument constructor
 * leaves map null, so every accessor throws NullPointerException on such an instance.
 */
package cn.com.evsaria.yun.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse implements Serializable {
	
	private static final long serialVersionUID = -8674577974621388817L;
	
	private Map<String, Object> map;
	
	/**
	 * The suppressed warning covers the cast of parseJSON2Map's Object result, which that method
	 * always builds as a HashMap<String,Object>.
	 */
	@SuppressWarnings("unchecked")
	public JsonParse(String data) throws JSONException{
		// This empty map is replaced on the next line by the parsed one; malformed input throws
		// JSONException out of the constructor.
		map=new HashMap<String, Object>();	
		map=(Map<String, Object>) parseJSON2Map(data);
	}
	
	public JsonParse() {
	}
	
	/**
	 * A missing key gives null, which Gson writes as the text null; nested values are the Maps and
	 * Lists built at parse time, so they come out as JSON objects and arrays.
	 */
	public String getJsonStr(String key){
		Object object=map.get(key);
		Gson gson=new Gson();
		return gson.toJson(object);
	}
	
	/**
	 * Rebuilds an array element by element, re-parsing nested parts from their toString text, e.g.
	 * [1,[2],{"a":3}] becomes a List of 1, a List holding 2, and a Map of a to 3.
	 */
	private Object parseArray2Map(String data) throws JSONException {  
		List<Object> list = new ArrayList<Object>();
        JSONArray jsonArray = new JSONArray(data);  
        for (int i = 0; i < jsonArray.length(); i++){  
            Object o = jsonArray.get(i);
            if(o instanceof JSONArray){
            	list.add(parseArray2Map(o.toString()));
            }else if(o instanceof JSONObject){
            	list.add(parseJSON2Map(o.toString()));
            }else{
            	list.add(o);
            }
        }  
        return list;  
    }  
   
	/**
	 * Keys land in a HashMap, so the key order of the input text is not kept.
	 */
	private Object parseJSON2Map(String data) throws JSONException {  
		Map<String, Object> map = new HashMap<String, Object>();  
		JSONObject jsonObject=new JSONObject(data);
		Iterator<String> keys=jsonObject.keys();
		while(keys.hasNext()){
			String key = keys.next();
			Object value = jsonObject.get(key);  
            if(value instanceof JSONArray){
            	map.put(key,parseArray2Map(value.toString()));
            }else if(value instanceof JSONObject){
            	map.put(key,parseJSON2Map(value.toString()));
            }else{
            	map.put(key, value);
            }
		}
		return map;
    }  
	
	/**
	 * Returns null both for an absent key and for a key mapped to null; hasAttr tells the two
	 * apart.
	 */
	public Object getAttr(String key){
		return map.containsKey(key) ? map.get(key) : null;
	}
	
	public boolean hasAttr(String key){
		return map.containsKey(key);
	}
	
	/**
	 * Only String values can be stored through here, and an existing key is overwritten.
	 */
	public void setAttr(String key,String value){
		map.put(key, value);
	}
	
	/**
	 * Reports whether key was present before removal; an absent key returns false and changes
	 * nothing.
	 */
	public boolean removeAttr(String key){
		boolean isHas = map.containsKey(key);
		if(isHas){
			map.remove(key);
		}
		return isHas;
	}
	
}
