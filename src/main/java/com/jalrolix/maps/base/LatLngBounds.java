package com.jalrolix.maps.base;

/**
 * This is an axis-aligned box between two corners, and longitudes are compared as plain integers.
 * Once normalize has run, the sw latitude and longitude are at or below the ne ones, and either
 * both corners are set or neither is.
 */
public class LatLngBounds
{
  private LatLng sw;
  private LatLng ne;

  public LatLngBounds()
  {
    this.sw = null;
    this.ne = null;
  }

  /**
   * The span is added to the sw corner, and a negative span is allowed because normalize swaps it
   * back. For example, (10, 20, -1, 2) gives sw (9, 20) and ne (10, 22).
   */
  public LatLngBounds(double swLatitude, double swLongtitude, double spanLatitude, double spanLongtitude)
  {
    this.sw = new LatLng(swLatitude, swLongtitude);
    this.ne = new LatLng(swLatitude + spanLatitude, swLongtitude + spanLongtitude);

    this.normalize();    
  }


  /**
   * Both corners are copied, so later changes to the arguments do not reach this bounds. With two
   * null arguments the bounds stays unset.
   */
  public LatLngBounds(LatLng southWest, LatLng northEast)
  {
	if (southWest != null)
	{
		this.sw = new LatLng(southWest);
	}

    if (northEast != null)
	{
    	this.ne = new LatLng(northEast);
	}

    this.normalize();
  }

  public LatLngBounds(LatLngBounds region)
  {
	this.sw = null;
    this.ne = null;
	
	if (region != null)
	{
		if (region.getSouthWest() != null)
		{
			this.sw = new LatLng(region.getSouthWest());
		}

	    if (region.getNorthEast() != null)
		{
	    	this.ne = new LatLng(region.getNorthEast());
		}

	}
	
	this.normalize();
  }

  /**
   * This returns the live corner, not a copy. Changing it changes this bounds without going
   * through normalize.
   */
  public LatLng getSouthWest()
  {
    return this.sw;
  }

  public LatLng getNorthEast()
  {
    return this.ne;
  }

  /**
   * A null argument is ignored. The corner is copied before normalize runs.
   */
  public void setSouthWest(LatLng southWest)
  {
	if (southWest != null)
	{
		this.sw = new LatLng(southWest);
		this.normalize();
	}
  }

  /**
   * A null argument is ignored. The argument is stored as it is, so normalize may swap values
   * inside the caller's object, and the caller's later changes move this corner.
   */
  public void setNorthEast(LatLng northEast)
  {
	if (northEast != null)
	{
    	this.ne = northEast;
    	this.normalize();
	}
    
  }

  /**
   * The center averages the E6 integers, and integer division truncates. For example, latitudes 3
   * and 4 (in E6 units) give 3.
   */
  public LatLng getCenter()
  {
	if ((this.sw == null) && (this.ne == null) )
	{
		// nothing
	    return null;
	}

	if ((this.sw != null) && (this.ne == null) )
	{
		// only return a copy of the southWest
	    return new LatLng(this.sw);
	}

	if ((this.sw == null) && (this.ne != null) )
	{
		// only return a copy of the northEast
	    return new LatLng(this.ne);
	}

	// the center is ((swLat + neLat) / 2, (swLong + neLong) / 2) in 1E6 format
	int centerLat = (this.sw.getLatitudeE6() + this.ne.getLatitudeE6()) / 2;
	int centerLon = (this.sw.getLongitudeE6() + this.ne.getLongitudeE6()) / 2;

	return new LatLng(centerLat, centerLon);
  }

  /**
   * Width is in degrees, and is 0 when either corner is missing.
   */
  public double width()
  {
	if ((this.ne != null) && (this.sw != null) )
	{
      	return Math.abs(ne.getLongitude() - sw.getLongitude());
  	}
	else
	{
		return 0;
	}
  }

  public double height()
  {
  	if ((this.ne != null) && (this.sw != null) )
  	{
      return Math.abs(ne.getLatitude() - sw.getLatitude());
  	}
  	else
  	{
  		return 0;
  	}  	
  }

  /**
   * This is true when any corner is set. Because normalize fills a lone corner, it matches having
   * both corners.
   */
  public boolean isSet()
  {
	if ((this.sw != null) || (this.ne != null) )
	{
		return true;
	}
    return false;
  }

  /**
   * A bounds counts as empty when it is unset and also when it is a single point with zero span on
   * both axes.
   */
  public boolean isEmpty()
  {
	// FALSE if bounds have latitude or longitude span != 0.
	
	if ((this.sw == null) || (this.ne == null) )
	{
		return true;
	}
		
	if ((this.sw.getLatitudeE6() != this.ne.getLatitudeE6()) ||
		(this.sw.getLongitudeE6() != this.ne.getLongitudeE6()) )
	{
		return false;
	}
	
	return true;
  }

  /**
   * Corners are compared by E6 value. An argument with a missing corner is never equal.
   */
  public boolean equals(LatLngBounds bounds)
  {
	if (bounds == null)
	{
		return false;
	}
	  
	LatLng boundSW = bounds.getSouthWest();
	LatLng boundNE = bounds.getNorthEast();
	
	if ((boundSW == null) || (boundNE == null) )
	{
		return false;
	}
	
    //The condition assumes that the southwest corner is always left of the northeast corner.
    return (boundSW.equals(this.sw) && boundNE.equals(this.ne));
  }

  @Override
  public LatLngBounds clone()
  {
    return new LatLngBounds(this.sw, this.ne);
  }

  /**
   * Edges are inclusive, so a point exactly on a corner is contained.
   */
  public boolean contains(LatLng loc)
  {
	  if (loc == null)
	  {
		 return false;
	  }

	  if ((this.sw == null) || (this.ne == null) )
	  {
		  return false;
	  }
	  	  
	  // if the given location is a parameter, we walk clockwise from the south west corner
	  // of the bounds.

	  // Is the given point "North" of the south west corner?
	  if (loc.getLatitudeE6() < this.sw.getLatitudeE6())
	  {
		return false;
	  }

	  // Is the given point "North" of the North east corner?
	  if (loc.getLatitudeE6() > this.ne.getLatitudeE6())
	  {
		return false;
	  }

	  // Is the given point "East" of the south west corner?
	  if (loc.getLongitudeE6() < this.sw.getLongitudeE6())
	  {
		return false;
	  }

	  // Is the given point "East" of the South east corner?
	  if (loc.getLongitudeE6() > this.ne.getLongitudeE6())
	  {
		return false;
	  }

	  return true;
  }

  /**
   * Edges are inclusive, so boxes that only touch along an edge or corner count as intersecting.
   */
  public boolean intersects(LatLngBounds region)
  {
	if ((region == null) || (this.sw == null) || (this.ne == null) )
	{
		return false;
	}
	
	LatLng boundSW = region.getSouthWest();
	LatLng boundNE = region.getNorthEast();
	
	if ((boundSW == null) || (boundNE == null) )
	{
		return false;
	}
	
    //If one bounds's southwest corner is left of the other's northeast corner.   
    //Check if this southwest is left of region northeast
    if(sw.getLatitudeE6() > boundNE.getLatitudeE6() ||
    	sw.getLongitudeE6() > boundNE.getLongitudeE6())
    {
    	return false;
    }
    
    //check if this northeast is left of region southwest
    if(ne.getLatitudeE6() < boundSW.getLatitudeE6() ||
    	ne.getLongitudeE6() < boundSW.getLongitudeE6())
    {
    	return false;
    }

    return true;
  }

 /**
  * This changes this bounds in place and returns it for chaining. An unset bounds becomes a
  * zero-size box at loc.
  */
 public LatLngBounds extend(LatLng loc)
  {
   if (loc == null)
   {
     return this;
   }

	if ((this.sw != null) && (this.ne != null) )
	{
	    // we just walk around the corners, and pull in the bounds
	    // if a point is outside to extend the bounds.

	    int latE6 = loc.getLatitudeE6();
	    int lonE6 = loc.getLongitudeE6();
	    
	    if ( this.sw.getLatitudeE6() > latE6 )    // pull in the bounds on the South
	    {
	      this.sw.setLatitudeE6(latE6);
	    }

	    if ( this.ne.getLatitudeE6() < latE6 )    // pull in the bounds on the North
	    {
	      this.ne.setLatitudeE6(latE6);
	    }

	    if ( this.sw.getLongitudeE6() > lonE6 )    // pull in the bounds on the West
	    {
	      this.sw.setLongitudeE6(lonE6);
	    }

	    if ( this.ne.getLongitudeE6() < lonE6 )    // pull in the bounds on the East
	    {
	      this.ne.setLongitudeE6(lonE6);
	    }	    	    
	}
	else
	{
	  // Zero-dimension point.
	  this.sw = new LatLng(loc);
	  this.ne = new LatLng(loc);
	}

   
    // otherwise we are inside the loc already, so leave the bounds where they are

    return this;
  }
  
  /**
   * This changes this bounds in place. An unset region leaves it unchanged.
   */
  public LatLngBounds union(LatLngBounds region)
  {
  	if(region == null || !region.isSet())
  	{
  		return this;
  	}

  	// The region's corners are cloned so this bounds never shares corner objects with the region.
  	if ((this.sw == null) || (this.ne == null) )
  	{
  		this.sw = region.getSouthWest().clone();
  		this.ne = region.getNorthEast().clone();
  		return this;
  	}
  	
  	int newSwLat = Math.min(this.sw.getLatitudeE6(), region.getSouthWest().getLatitudeE6());
  	int newSwLng = Math.min(this.sw.getLongitudeE6(), region.getSouthWest().getLongitudeE6());
  	int newNeLat = Math.max(this.ne.getLatitudeE6(), region.getNorthEast().getLatitudeE6());
  	int newNeLng = Math.max(this.ne.getLongitudeE6(), region.getNorthEast().getLongitudeE6());
  	
  	this.sw.setLatitudeE6(newSwLat);
  	this.sw.setLongitudeE6(newSwLng);
  	
  	this.ne.setLatitudeE6(newNeLat);
  	this.ne.setLongitudeE6(newNeLng);

  	return this;
  }

  @Override
  public String toString()
  {
   StringBuilder geoBoundary = new StringBuilder();
   geoBoundary.append("GeoBoundary[");
   geoBoundary.append(this.sw == null ? "null" : this.sw.toString()).append(", ");
   geoBoundary.append(this.ne == null ? "null" : this.ne.toString()).append("]");
   return geoBoundary.toString();
  }
  
  /**
   * The literal "null" is returned for an unset bounds. Otherwise the order is sw latitude, sw
   * longitude, ne latitude, ne longitude.
   */
  public String toUrlValue()
  {
  	if ((this.sw == null) || (this.ne == null) )
  	{
  		return "null";
  	}
  	
  	//latitude1, longitude1, latitude2, longitude2.
  	return this.sw.toUrlValue() + ',' + this.ne.toUrlValue();
  }
 
  public String toUrlValueEx()
  {
  	if ((this.sw == null) || (this.ne == null) )
  	{
  		return "null";
  	}
  	
  	//longitude1, latitude1, longitude2, latitude2.
  	return this.sw.toUrlValueEx() + ',' + this.ne.toUrlValueEx();
  }

  /**
  * This methods ensures that the southwest corner is
  * always left of the northeast corner.
  */
  private void normalize() {
  	// Each axis is swapped independently. For example, sw (10, 20) with ne (5, 30) becomes sw (5,
  	// 20) with ne (10, 30).
  	if ((this.sw != null) && (this.ne == null) )
  	{
  		this.ne = new LatLng(sw);
  		return;
	}

	if ((this.sw == null) && (this.ne != null) )
	{
		this.sw = new LatLng(ne);
		return;
	}

	if ((sw == null) || (ne == null) )
	{
		return;
	}

	if(sw.getLatitudeE6() > ne.getLatitudeE6()) {
		int t = sw.getLatitudeE6();
		sw.setLatitudeE6(ne.getLatitudeE6());
		ne.setLatitudeE6(t);
	}
	if(sw.getLongitudeE6() > ne.getLongitudeE6()) {
		int t = sw.getLongitudeE6();
		sw.setLongitudeE6(ne.getLongitudeE6());
		ne.setLongitudeE6(t);
	}
  }
}
