/*
 * Serializable pair of strings with plain getters and setters; nothing here checks, copies or
 * fills them.
 */
package com.autonavi.minimap.data;

import java.io.Serializable;

/**
 * Partner (cp) data of a POI: which partner has data for it and its id there. A source of
 * POI.DIAN_DAO marks an indoor-map mall, and the cpid is then the mall id.
 */
public class CpData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until setCpid is called, because no constructor sets it.
	 */
	private String cpid;
	private String source;

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
