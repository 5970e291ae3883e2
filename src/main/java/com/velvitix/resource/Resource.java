/*
 * Loads images through Class.getResource, so a path without a leading slash resolves relative to
 * this class's package.
 */
package com.velvitix.resource;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class Resource {
	
	/**
	 * main.
	 * @param args
	 */
	public static void main(String[] args) {
	}


	/**
	 * getImage.
	 * @param path
	 * @param description
	 * @return Image
	 */
	public static Image getImage(String path, String description) {

		URL imageURL;

		imageURL = Resource.class.getResource(path);

		// A missing resource is reported on standard error and gives null, which callers must
		// check.
		if(imageURL == null){
		    System.err.println("Resource not found: "+path);
			return null;
		}else{
			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

}
