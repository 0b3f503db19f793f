/*
 * Holds the parts of one geocoded address as a mutable bean: name parts, codes and a single
 * formatted line as strings, and the position as two doubles. Each field starts unset (null or
 * 0.0) until its setter runs; addressLine and latitude are the values with getters.
 */
package com.calvadex.util;

/**
 * Geocoder 解析出的一条地址
 */
public class Address {
	private String streetNumber;
	private String route;
	private String subLocality;
	private String locality;
	private String premises;
	private String adminArea;
	private String subAdminArea;
	private String postalCode;
	private String countryName;
	private String countryCode;
	/**
	 * A single formatted line for the whole address, kept apart from the separate parts above;
	 * nothing here builds it from them.
	 */
	private String addressLine;
	/**
	 * Latitude and longitude are primitives, so an address whose position was never set reads as
	 * 0.0 and cannot be told apart from a real position at zero.
	 */
	private double latitude;
	private double longitude;

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setSubLocality(String subLocality) {
		this.subLocality = subLocality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setPremises(String premises) {
		this.premises = premises;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	public void setSubAdminArea(String subAdminArea) {
		this.subAdminArea = subAdminArea;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
