/*
 * Plain holder for a contact's integer id, name and image bytes. Each constructor fills some
 * subset of the fields, and the getters and setters read or replace them directly. The image array
 * is stored as passed, so the caller and this object share it.
 */
package com.mineto.database;

public class Contact {
	
	//private variables
	int _id;
	String _name;
	byte[] _image;
	
	// Empty constructor
	public Contact(){
		
	}
	// constructor
	public Contact(int keyId, String name,byte[] image){
		this._id = keyId;
		this._name = name;
		this._image = image;
	}
	
	// constructor
	public Contact(String name,byte[] image){
		this._name = name;
		this._image = image;
	}
	/**
	 * Only the id is set, so name and image stay null until their setters run.
	 */
	public Contact(int keyId){
		this._id = keyId;	
	}
	
	// getting ID
	public int getID(){
		return this._id;
	}
	
	// setting id
	public void setID(int keyId){
		this._id = keyId;
	}
	
	// getting name
	public String getName(){
		return this._name;
	}
	
	// setting name
	public void setName(String name){
		this._name = name;
	}
	
	// getting image
	public byte[] getImage(){
		return this._image;
	}
	
	// setting image
	public void setImage(byte[] data){
		this._image=data;
	}
}
