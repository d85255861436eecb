/*
 * Serializable holder for one condition from the meta XML: its name, routing attributes, GENI
 * class and ID, and the ID element's text, all starting null.
 */
package com.obnefen.r10k.gsc.parser;

import java.io.Serializable;

public class GSCMetaCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String routed;
	public String channel;
	public String addr;
	public String geniClass ;
	public String geniId;
	public String value;
	public GSCMetaCondition(){
		super();
		name    = null;
		routed  = null;
		channel = null;
		addr    = null;
		geniClass = null;
		geniId    = null;
		value 	= null;
	}
}
