/*
 * Serializable pairing of one country name with its list of QXState entries; the list is held by
 * reference, so edits made through getState show here.
 */
package com.dalveto.xiaoquan.model;

import java.io.Serializable;
import java.util.List;

public class QXCountryList implements Serializable {
	private String country;
	private List<QXState> state;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public List<QXState> getState() {
		return state;
	}

	public void setState(List<QXState> state) {
		this.state = state;
	}

}
