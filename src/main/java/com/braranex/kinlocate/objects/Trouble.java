/*
 * Holds one car fault as three raw strings: code, description and timestamp.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class Trouble implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String code;
	public String desc;
	public String datetime;

}
