/*
 * Serializable holder for one File entry found by GSCMetaParser.getFileVersion: type, user, name
 * and file version, all null until filled.
 */
package com.obnefen.r10k.gsc.parser;

import java.io.Serializable;

public class GSCMetaConfigFile implements Serializable {
	private static final long serialVersionUID = 8134964184561645002L;
	public String user;
	public String type;
	public String name;
	public String fileVerion;
	public GSCMetaConfigFile(){
		super();
		type = null;
		user = null;
		name = null;
		fileVerion = null;
	}
}
