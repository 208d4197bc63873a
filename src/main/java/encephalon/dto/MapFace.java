/*
 * Groups the vertices and edges of one map face under an id. Its Side enum maps a side to a
 * two-slot index.
 */
package main.java.encephalon.dto;

import java.util.ArrayList;
import java.util.List;

public class MapFace {

	public enum Side {
		LEFT,
		RIGHT
	}
	
	private Long id;
	private List<MapVertex> vertices;
	private List<MapEdge> edges;
	
	public MapFace(long id) {
		this.id = id;
		this.edges = new ArrayList<MapEdge>();
		this.vertices = new ArrayList<MapVertex>();
	}
	
	public void addEdge(MapEdge edge) {
		edges.add(edge);
	}
	
	public void addVertex(MapVertex vertex) {
		vertices.add(vertex);
	}
	
	public List<MapEdge> getEdges() {
		return edges;
	}
	
	public List<MapVertex> getVertices() {
		return vertices;
	}
	
	public Long getId() {
		return id;
	}

	/**
	 * LEFT maps to slot 0; RIGHT, and also null, map to slot 1.
	 */
	public static int getFaceIndexFromSide(Side side) {
		if (side == Side.LEFT) {
			return 0;
		} else {
			return 1;
		}
	}
}
