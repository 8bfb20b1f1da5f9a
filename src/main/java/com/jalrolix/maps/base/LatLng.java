/*
 * Stores a geographic point as two int fields in millionths of a degree, and converts to and from
 * decimal degrees at the edges. The double constructors and setters truncate to six decimals,
 * getters divide back, and the two URL strings differ only in coordinate order.
 */
package com.jalrolix.maps.base;

public class LatLng 
{
  /**
   * Latitude and longitude are kept as degrees times one million, so int equality in equals
   * compares points at six-decimal precision.
   */
  private int latitudeE6;
  private int longitudeE6;



  public LatLng(int latitudeE6, int longitudeE6)
  {
    this.latitudeE6 = latitudeE6;
    this.longitudeE6 = longitudeE6;
  }

  public LatLng(double lat, double lon)
  {
    // The int cast truncates toward zero, so digits past the sixth decimal are dropped: -1.5000009
    // becomes -1500000.9 and then -1500000.
    this.latitudeE6 = (int)(lat * 1E6);
    this.longitudeE6 = (int)(lon * 1E6);
  }

  public LatLng(LatLng loc)
  {
    this.latitudeE6 = loc.latitudeE6;
    this.longitudeE6 = loc.longitudeE6;
  }

  public void setLatitudeE6(int latitude)
  {
    this.latitudeE6 = latitude;
  }

  public void setLongitudeE6(int longitude)
  {
    this.longitudeE6 = longitude;
  }

  public void setLatitide(double latitude)
  {
    this.latitudeE6 = (int)(latitude * 1E6);
  }

  public void setLongitude(double longitude)
  {
    this.longitudeE6 = (int)(longitude * 1E6);
  }

  public int getLatitudeE6()
  {
    return this.latitudeE6;
  }

  public int getLongitudeE6()
  {
    return this.longitudeE6;
  }

  public double getLatitude()
  {
    return this.latitudeE6 / 1E6;
  }

  public double getLongitude()
  {
    return this.longitudeE6 / 1E6;
  }
  
  /**
   * Takes a LatLng parameter, so it overloads rather than overrides Object.equals; code calling
   * equals(Object), such as collections, still gets identity comparison.
   */
  public boolean equals(LatLng loc)
  {
  	if (loc == null) 
  	{
  		return false;
  	}
  	
  	return this.latitudeE6 == loc.latitudeE6 && this.longitudeE6 == loc.longitudeE6;  	  	
  }

  @Override
  public LatLng clone()
  {
    return new LatLng(this.latitudeE6, this.longitudeE6);
  }

  @Override
  public String toString()
  {
    return "GeoPoint[" + (this.latitudeE6 / 1E6) + ", " + (this.longitudeE6 / 1E6) + "]";
  }
  
  public String toUrlValue()
  {
  	return String.valueOf(this.latitudeE6 / 1E6) + ',' + (this.longitudeE6 / 1E6);
  }
 
  public String toUrlValueEx()
  {
  	// Longitude comes first here, the reverse of toUrlValue.
  	return String.valueOf(this.longitudeE6 / 1E6) + ',' + (this.latitudeE6 / 1E6);
  }
}
