/*
 * Tests a SpatialIndex of Coordinates over longitudes -180 to 180 and latitudes -90 to 90. JUnit
 * builds a new instance for each test method, so the index, the meter and the points map start
 * empty every time. fill uses a fixed Random seed, so the same 100 points, and the same splits,
 * occur on every run. points mirrors the index, giving the expected keys and positions for the
 * checks. The meter passed in is expected to read 0 before any split, 1 after the first split, and
 * at least 2 after fill.
 */
package main.java.encephalon.spatialIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import main.java.encephalon.dto.Coordinates;
import main.java.encephalon.profiler.CountMeter;

import org.junit.Test;

public class SpatialIndexTest {

	private final CountMeter meter = new CountMeter();
	private final SpatialIndex<Coordinates> index = new SpatialIndex<Coordinates>(meter, -180, 180, -90, 90, null);
	private final Map<Long, Coordinates> points = new HashMap<Long, Coordinates>();

	/** 100 points at random in lon 10..60, lat 10..60 */
	private void fill() throws Exception {
		Random random = new Random(1);
		for (long key = 0; key < 100; key++) {
			Coordinates c = new Coordinates(10 + random.nextDouble() * 50, 10 + random.nextDouble() * 50);
			points.put(key, c);
			index.add(key, c);
		}
	}

	@Test
	public void addSplitsPastTwentyFiveEntries() throws Exception {
		for (long key = 0; key < 25; key++) {
			index.add(key, new Coordinates(-100 + key, -50));
		}
		assertEquals(25, index.getIndex().size());
		assertSame(index, index.dive(new Coordinates(100, 50)));
		assertEquals(0, meter.getMax());

		// The 26th entry splits the root. Its own map becomes null, and the point (100, 50) lands
		// in a depth-2 child whose bounds begin at longitude 0 and reach latitude 90. The first 25
		// keys, at latitude -50, go to another child.
		index.add(25, new Coordinates(100, 50));
		assertNull(index.getIndex());
		assertEquals(1, meter.getMax());
		SpatialIndex<Coordinates> leaf = index.dive(new Coordinates(100, 50));
		assertNotSame(index, leaf);
		assertSame(index, leaf.getParent());
		assertEquals(2, leaf.getDepth());
		assertEquals(new HashSet<Long>(Arrays.asList(25L)), leaf.getIndex().keySet());
		assertEquals(0, leaf.getBounds()[0].getLongitude(), 0);
		assertEquals(90, leaf.getBounds()[1].getLatitude(), 0);

		// The leaf is expected to hold all 35 entries at the identical point (key 25 plus the 34
		// new ones).
		for (long key = 26; key < 60; key++) {
			index.add(key, new Coordinates(100, 50));
		}
		assertEquals(35, index.dive(new Coordinates(100, 50)).getIndex().size());
	}

	@Test
	public void nearestNodeSearchesNeighboursOfAnEmptyQuadrant() throws Exception {
		// An empty index returns -1.
		assertEquals(-1, index.getNearestNode(new Coordinates(30, 30)));
		fill();
		assertTrue(meter.getMax() >= 2);
		Coordinates among = new Coordinates(30, 30);
		// The answer must be no farther from the query than any key in the leaf that holds the
		// query point.
		long nearest = index.getNearestNode(among);
		List<Long> leafKeys = new ArrayList<Long>(index.dive(among).getIndex().keySet());
		for (long key : leafKeys) {
			assertTrue(points.get(nearest).getDistance(among) <= points.get(key).getDistance(among));
		}
		// Queries in quadrants that hold no points must still return a stored key, found through
		// neighbouring cells.
		for (Coordinates empty : new Coordinates[] { new Coordinates(-100, -50), new Coordinates(100, 50),
				new Coordinates(-100, 50), new Coordinates(100, -50), new Coordinates(179, 89) }) {
			assertTrue(empty.toString(), points.containsKey(index.getNearestNode(empty)));
		}
	}

	@Test
	public void boundsQueriesCollectTheOverlappingLeaves() throws Exception {
		fill();
		Coordinates[] all = new Coordinates[] { new Coordinates(0, 0), new Coordinates(90, 90) };
		// Every point lies between 10 and 60, so the box from (0,0) to (90,90) returns all 100
		// ids, while the western box returns none.
		assertEquals(points.keySet(), new HashSet<Long>(index.getVerticesWithinBounds(all)));
		assertEquals(points.keySet(), new HashSet<Long>(index.getEdgesWithinBounds(all)));
		Coordinates[] west = new Coordinates[] { new Coordinates(-170, -80), new Coordinates(-10, 80) };
		assertTrue(index.getVerticesWithinBounds(west).isEmpty());
		assertTrue(index.getEdgesWithinBounds(west).isEmpty());

		// The small corner box must return every point inside it, but fewer than all points.
		// Points outside the box may also come back, since the query collects whole overlapping
		// leaves.
		Coordinates[] corner = new Coordinates[] { new Coordinates(10, 10), new Coordinates(12, 12) };
		List<Long> found = index.getVerticesWithinBounds(corner);
		assertTrue(found.size() < points.size());
		for (long key : points.keySet()) {
			Coordinates c = points.get(key);
			if (c.getLongitude() <= 12 && c.getLatitude() <= 12) {
				assertTrue(found.contains(key));
			}
		}
	}

	@Test
	public void regionQueryClimbsDepthLevels() throws Exception {
		fill();
		Coordinates among = new Coordinates(30, 30);
		// Depth 0 gives only the leaf's own keys, and depth 1 covers everything within the
		// parent's bounds. Depth 20 climbs past the root and must return each of the 100 keys
		// exactly once.
		assertEquals(index.dive(among).getIndex().keySet(), new HashSet<Long>(index.getNearestNodeRegion(among, 0)));
		SpatialIndex<Coordinates> parent = index.dive(among).getParent();
		assertEquals(new HashSet<Long>(parent.getVerticesWithinBounds(parent.getBounds())), new HashSet<Long>(index.getNearestNodeRegion(among, 1)));
		assertEquals(points.keySet(), new HashSet<Long>(index.getNearestNodeRegion(among, 20)));
		assertEquals(points.size(), index.getNearestNodeRegion(among, 20).size());
	}
}
