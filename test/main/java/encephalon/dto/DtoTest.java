/*
 * Checks the value classes in the dto package: Coordinates geometry and rounding, the map graph in
 * which edges join vertex ids and vertices join edge ids, and the visiting order of
 * DistinctOrderedSet. Each test builds its own objects, so no state carries from one test to the
 * next. The walk helper drains a set that has just been reset.
 */
package main.java.encephalon.dto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DtoTest {

	@Test
	public void coordinatesGeometry() {
		Coordinates a = new Coordinates(1, 2);
		Coordinates b = new Coordinates(4, 6);
		// The points differ by 3 and 4, so the distance is sqrt(9 + 16) = 5, and the static form
		// must give the same value with its arguments swapped.
		assertEquals(5.0, a.getDistance(b), 1e-9);
		assertEquals(5.0, Coordinates.GetDistance(b, a), 1e-9);

		// A fraction of 0.5 gives the midpoint: 1 + 0.5 * 3 = 2.5 and 2 + 0.5 * 4 = 4.
		assertArrayEquals(new double[] { 2.5, 4 }, Coordinates.GetPositionBetween(a, b, 0.5).getCoordinatesArray(), 1e-9);
		// A fraction of 3 lies past the far end, and the result is expected to stop at b instead
		// of running on to (10, 14).
		assertArrayEquals(b.getCoordinatesArray(), Coordinates.GetPositionBetween(a, b, 3).getCoordinatesArray(), 1e-9);

		// The expected corners sit 100 either side of the centre's longitude of 10 and 25 either
		// side of its latitude of 20.
		Coordinates[] bounds = Coordinates.getBounds(new Coordinates(10, 20), 2, 300, 100);
		assertArrayEquals(new double[] { -90, -5 }, bounds[0].getCoordinatesArray(), 1e-9);
		assertArrayEquals(new double[] { 110, 45 }, bounds[1].getCoordinatesArray(), 1e-9);

		assertArrayEquals(new double[] { 4.5, -8 }, Coordinates.getBearing(a, b, 2), 1e-9);
		// The instance form, measured from a towards b, is expected to be the exact negation of
		// the static getBearing(a, b, 2).
		assertArrayEquals(new double[] { -4.5, 8 }, a.getBearing(b, 2), 1e-9);

		// With two decimals, 1.2351 rounds up to 1.24 and -3.5749 rounds to -3.57. toString uses
		// the same rounding, joined by ", ".
		assertArrayEquals(new double[] { 1.24, -3.57 }, new Coordinates(1.2351, -3.5749).getRoundedCoordinatesArray(2), 1e-9);
		assertEquals("1.24, -3.57", new Coordinates(1.2351, -3.5749).toString());
	}

	@Test
	public void mapGraphLinksVerticesEdgesAndFaces() throws Exception {
		MapVertex v1 = new MapVertex(0, 0, 1);
		MapVertex v2 = new MapVertex(3, 4, 2);
		MapVertex v3 = new MapVertex(6, 0, 3);
		// The third constructor argument is the vertex id, so getOtherVertex maps id 1 to 2 and id
		// 2 to 1. An id at neither end must throw.
		MapEdge edge = new MapEdge(10, v1, v2, MapEdge.RoadTypes.residential);
		assertEquals(2, edge.getOtherVertex(1));
		assertEquals(1, edge.getOtherVertex(2));
		try {
			edge.getOtherVertex(3);
			fail("a vertex that the edge doesn't hold");
		} catch (Exception expected) {
		}

		// For a polyline through three vertices, only the two end ids pair up (1 with 3). The
		// expected distance of 6 is the straight line from (0,0) to (6,0), not the summed legs 5 +
		// 5 = 10.
		MapEdge path = new MapEdge(11, Arrays.asList(v1, v2, v3), new ArrayList<MapEdge>(), MapEdge.RoadTypes.path);
		assertArrayEquals(new long[] { 1, 2, 3 }, path.getVertices());
		assertEquals(3, path.getOtherVertex(1));
		assertEquals(1, path.getOtherVertex(3));
		assertEquals(6.0, path.getDistance(), 1e-9);
		// The list holds edge 10 twice and path 11 once, and only id 11 is expected back.
		assertArrayEquals(new long[] { 11 }, MapEdge.getEdgesToClear(Arrays.asList(edge, path, edge)));

		// Once a vertex holds exactly two edge ids, getOtherEdge returns the one it was not given.
		// v1 holds no edges, so the call on it must throw.
		v2.addEdge(10L);
		v2.addEdge(11L);
		assertEquals(11, v2.getOtherEdge(10));
		assertEquals(10, v2.getOtherEdge(11));
		try {
			v1.getOtherEdge(10);
			fail("a vertex with fewer than two edges");
		} catch (Exception expected) {
		}

		assertEquals(0, edge.addScore());
		assertEquals(4, edge.addScore(3));
		assertEquals(4, edge.decrementScore());
		edge.addWeight(2);
		edge.reduceWeight(2);
		assertEquals(2, edge.getWeight());
		edge.reduceWeight();
		edge.reduceWeight();
		assertEquals(0, edge.getWeight());
		edge.setConfidence(0.5f);
		assertEquals(0.5f, edge.getConfidence(), 0);

		// Twelve inputs go in with ids 1 to 12 and weights 10 to 120. Only the last ten are
		// expected to stay, so the oldest left is id 3 and the newest has weight 120.
		for (int i = 1; i <= 12; i++) {
			edge.addWeightInput(i, 100 + i, i * 10);
		}
		List<InputEntry> inputs = edge.getWeightInputs();
		assertEquals(10, inputs.size());
		assertEquals(3, inputs.get(0).getInputId());
		assertEquals(120, inputs.get(9).getWeight());

		MapFace face = new MapFace(5);
		face.addVertex(v1);
		face.addEdge(edge);
		assertEquals(Arrays.asList(v1), face.getVertices());
		assertEquals(Arrays.asList(edge), face.getEdges());
		// LEFT maps to index 0 and RIGHT to index 1.
		assertEquals(0, MapFace.getFaceIndexFromSide(MapFace.Side.LEFT));
		assertEquals(1, MapFace.getFaceIndexFromSide(MapFace.Side.RIGHT));
	}

	@Test
	public void distinctOrderedSetWalksFifoAndLifo() throws Exception {
		// add returns false for a value already held. The bulk add of 1, 3, 2, 1 brings in only 1
		// and 2, which leaves three distinct values in the order 3, 1, 2.
		DistinctOrderedSet set = new DistinctOrderedSet(4);
		assertTrue(set.add(3L));
		assertFalse(set.add(3L));
		set.add(Arrays.asList(1L, 3L, 2L, 1L));
		assertEquals(3, set.size());

		// FIFO visits values in insertion order and LIFO in reverse. resetAndJump with 1 starts
		// the FIFO walk after the first value, so 3 is skipped.
		set.reset(DistinctOrderedSet.OrderType.FIFO);
		assertEquals(Arrays.asList(3L, 1L, 2L), walk(set));
		set.reset(DistinctOrderedSet.OrderType.LIFO);
		assertEquals(Arrays.asList(2L, 1L, 3L), walk(set));
		set.resetAndJump(DistinctOrderedSet.OrderType.FIFO, 1);
		assertEquals(Arrays.asList(1L, 2L), walk(set));
	}

	/**
	 * Calls next until hasNext is false, so it empties the current walk. A further walk needs
	 * another reset first.
	 */
	private static List<Long> walk(DistinctOrderedSet set) throws Exception {
		List<Long> result = new ArrayList<Long>();
		while (set.hasNext()) {
			result.add(set.next());
		}
		return result;
	}
}
