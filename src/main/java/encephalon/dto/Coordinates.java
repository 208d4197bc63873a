/*
 * Holds a longitude/latitude pair and gives planar helpers: interpolation, straight-line distance
 * in degree units, rounding and pixel conversions. getBounds turns a pixel window into degrees,
 * and getBearing turns degree offsets back into pixels, both using zoom*0.75 per longitude degree
 * and zoom per latitude degree.
 */
package main.java.encephalon.dto;

import java.text.DecimalFormat;

public class Coordinates{
	
	/**
	 * A static formatter shared by all instances for toString, always printing two decimals, e.g.
	 * 5 prints as "5.00".
	 */
	public static DecimalFormat coordinatesFormat = new DecimalFormat("##.00");
	
    private double latitude;
    private double longitude;

    /**
     * Longitude comes first, matching the (lon, lat) order used throughout.
     */
    public Coordinates(double lon, double lat) {
        this.latitude = lat;
        this.longitude = lon;
    }
    
    /**
     * Moves from A toward B by the fraction, clamping values above 1 so it stops at B; e.g.
     * A=(0,0), B=(10,20), 0.5 gives (5,10).
     */
    public static Coordinates GetPositionBetween(Coordinates coordsA, Coordinates coordsB, double percentage){
        if(percentage > 1){ percentage = 1; }
        double longitudeDifference = ((coordsB.longitude - coordsA.longitude) * percentage);
        double latitudeDifference = ((coordsB.latitude - coordsA.latitude) * percentage);
        return new Coordinates(longitudeDifference + coordsA.longitude, latitudeDifference + coordsA.latitude);
    }
    public static double GetDistance(Coordinates coordsA, Coordinates coordsB){
    	return coordsA.getDistance(coordsB);
    }
    
    public void setCoordinates(double lon, double lat) {
        this.latitude = lat;
        this.longitude = lon;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Integer half of each pixel size over the per-degree scale gives the half-range; e.g.
     * 1200x600 at zoom 10 gives ±80 longitude and ±30 latitude. The low corner comes first.
     */
    public static Coordinates[] getBounds(Coordinates center, int zoom, int pxWidth, int pxHeight){
            int wFactor = pxWidth / 2;
            int hFactor = pxHeight / 2;
            double lonRange = Math.abs((double)wFactor / (zoom * 0.75));
            double latRange = Math.abs((double)hFactor / zoom);
            
            return new Coordinates[] {
            		new Coordinates(center.getLongitude() - lonRange, center.getLatitude() - latRange),
            		new Coordinates(center.getLongitude() + lonRange, center.getLatitude() + latRange)
            };
    }

    public static double[] getBearing(Coordinates coords, Coordinates focalPoint, int zoom){
            // x grows as coords lies further west of focalPoint and y as it lies further north;
            // e.g. one degree east at zoom 10 gives x = -7.5.
            double[] bearing = new double[]{ (focalPoint.getLongitude() - coords.getLongitude()) * zoom * 0.75, (coords.getLatitude() - focalPoint.getLatitude()) * zoom};
            return bearing;
    }
    public double[] getBearing(Coordinates coords, int zoom){
    	return Coordinates.getBearing(coords, this, zoom);
    }

    /**
     * Gets pythagorean distance between points.
     * @param coords Coordinates as seen above (lon, lat)
     * @return Distance between points.
     */
    public double getDistance(Coordinates coords){
            return Math.sqrt(Math.pow(this.latitude-coords.getLatitude() , 2 ) + Math.pow(this.longitude-coords.getLongitude() , 2 ));
    }
    
    public double[] getCoordinatesArray(){
    	return new double[] {longitude, latitude};
    }
    
    /**
     * Scales by 10^precision, rounds, then scales back: 12.3456 at precision 2 becomes 12.35.
     */
    public double[] getRoundedCoordinatesArray(int precision){
    	double pow = Math.pow(10, precision);
    	double newLon = Math.round(longitude * pow)/pow;
    	double newLat = Math.round(latitude * pow)/pow;
    	return new double[] {newLon, newLat};
    }
    public String toString(){
    	return coordinatesFormat.format(longitude) + ", " + coordinatesFormat.format(latitude);
    }

}
