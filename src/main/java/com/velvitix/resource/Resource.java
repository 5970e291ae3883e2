package com.velvitix.resource;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

@SuppressWarnings("rawtypes")
public class Resource {
	
	static Class resourceClass;
	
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
		// The class is looked up once and cached for later calls.
		if(resourceClass == null){
			try {resourceClass = Class.forName("com.velvitix.resource.Resource");}
			catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
		}

		// A path without a leading "/" resolves relative to this class's package.
		imageURL = resourceClass.getResource(path);

		// A missing resource is reported on stderr and yields null, so callers must check.
		if(imageURL == null){
		    System.err.println("Resource not found: "+path);
			return null;
		}else{
			return (new ImageIcon(imageURL, description)).getImage();
		}
	}

}
