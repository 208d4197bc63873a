/*
 * Coordinates with a fixed long id; the float lon and lat widen to double.
 */
package main.java.encephalon.dto;

public class MapVertexLite extends Coordinates {

	private long id;
	
	public MapVertexLite(float lon, float lat, long id) {
		super(lon, lat);
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
}
