/*
 * A quadtree over a longitude/latitude rectangle that maps long keys to Coordinates. A leaf keeps
 * its entries in a hash map until it holds more than MAX_ELEMENTS entries at differing positions.
 * It then splits into four children at its midpoints, moves its entries into them and drops its
 * own map. Every query first walks from the root to the leaf containing the point, choosing each
 * child with getQuadrant. Nearest-node lookups scan that leaf and fall back to its siblings.
 * Region and bounds queries collect whole subtrees, and every node of the tree shares one
 * CountMeter.
 */
package main.java.encephalon.spatialIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import main.java.encephalon.dto.Coordinates;
import main.java.encephalon.profiler.CountMeter;
import main.java.encephalon.profiler.Task;
import main.java.encephalon.server.EncephalonServer;

public class SpatialIndex<T> {

    /**
     * Leaf capacity: the insert that brings a leaf to 26 entries triggers a split, unless all of
     * them sit at the inserted point.
     */
    public static final int MAX_ELEMENTS = 25;
    /**
     * The values are slots in the quadrants array. "+" means above this node's midpoint and "-"
     * means at or below it, whatever the sign of the coordinate.
     */
    public static final int QUADRANT_PP = 1; // +Lon, +Lat
    public static final int QUADRANT_PN = 3; // +Lon, -Lat
    public static final int QUADRANT_NP = 0; // -Lon, +Lat
    public static final int QUADRANT_NN = 2; // -Lon, -Lat
    private final EncephalonServer es;
    private final double latMin, latMax, lonMin, lonMax, latMid, lonMid; //latitude/longitude - minimum and maximum, Mid=[middle]
    private final SpatialIndex<Coordinates> parent;
    /**
     * Null while this node is a leaf. After subDivide it holds four children and index is null, so
     * exactly one of the two is ever set.
     */
    private SpatialIndex<Coordinates>[] quadrants = null;
    private HashMap<Long, Coordinates> index;
    private final CountMeter meter;
    /**
     * 1 at the root, parent depth + 1 below it, so a grandchild of the root has depth 3.
     */
    private int indexDepth;

    public SpatialIndex(CountMeter meter, double lonMin, double lonMax, double latMin, double latMax, SpatialIndex<Coordinates> parent) {

        this.es = EncephalonServer.getInstance();
        this.index = new HashMap<>(MAX_ELEMENTS);
        this.latMin = latMin;
        this.latMax = latMax;
        this.lonMin = lonMin;
        this.lonMax = lonMax;
        // Midpoints are computed once per node; for example, latMin -90 and latMax 90 give latMid
        // 0.
        this.latMid = (latMax + latMin) / 2.0;
        this.lonMid = (lonMax + lonMin) / 2.0;
        this.parent = parent;


        if (parent == null) {
            this.indexDepth = 1;
        } else {
            this.indexDepth = parent.getDepth() + 1;
        }

        //TODO, Watch these numbers 
        this.meter = meter;

    }

    /**
     * @throws Exception
     */
    public void add(final long key, final Coordinates coords) throws Exception {

        if (this.quadrants == null) {
            this.index.put(key, coords);
            // put replaces an entry with an existing key, so a repeated key never grows the map.
            // The anyMatch check skips the split when every stored point equals the new one, since
            // no split could separate identical points; that leaf simply grows past the limit.
            if (this.index.size() > MAX_ELEMENTS && this.index.values().stream().anyMatch(c -> c.getLongitude() != coords.getLongitude() || c.getLatitude() != coords.getLatitude())) {
                Task t = new Task(this.es.getProfiler(), null, "SubDivide", null);
                this.subDivide();
                t.end();
            }
        } else {
            // An inner node holds nothing itself, so the entry goes to the child covering the
            // point, which may split in turn.
            this.quadrants[this.getQuadrant(coords)].add(key, coords);
        }
    }

    /**
     *
     * @param coords
     * @return
     * @throws Exception
     */
    public long getNearestNode(Coordinates coords) throws Exception {
        // The search starts at depth 1; a null result (nothing found) becomes -1.
        Long nodeId = this.getNearestNode(coords, 10f, 1);
        return nodeId == null ? -1 : nodeId; // an empty index
    }

    /**
     *
     * NOTE: Be wary of this method
     *
     */
    public Long getNearestNode(Coordinates coords, float distance, int depth) throws Exception {

        // Past depth 15 the query point is printed to standard output, and the search still
        // carries on.
        if (depth > 15) {
            System.out.println(coords.toString());
        }

        if (this.quadrants == null) {

            Iterator<Map.Entry<Long, Coordinates>> iter = this.index.entrySet().iterator();

            double dst;
            // Starting at Double.MAX_VALUE lets the first finite distance win. On equal distances
            // the entry seen first in HashMap order is kept.
            double nearestDistance = Double.MAX_VALUE;
            Long nodeId = null;

            while (iter.hasNext()) {

                Map.Entry<Long, Coordinates> entry = iter.next();

                final Coordinates position = entry.getValue();

                dst = position.getDistance(coords);

                if (dst < nearestDistance) {
                    nearestDistance = dst;
                    nodeId = entry.getKey();
                }
            }

            if (nodeId != null) {
                return nodeId;
            } else if (this.parent == null || this.parent.quadrants[this.parent.getQuadrant(coords)] != this) {
                return null; // an empty root, or an empty neighbour: the quadrant that asked searches on
            } else {

                // we hit an empty set, must check other quadrants
                Task t = new Task(this.es.getProfiler(), null, "Coordinate Space hit \"Null\"!", null);

                // Siblings are tried in the fixed order NN, NP, PN, PP, skipping the point's own
                // quadrant. The first one yielding a key wins, even if another sibling holds a
                // closer point. If all three are empty the result is null, because the search does
                // not climb past the parent.
                if (nodeId == null && this.parent.getQuadrant(coords) != QUADRANT_NN) {
                    nodeId = this.parent.quadrants[QUADRANT_NN].getNearestNode(coords, distance, ++depth);
                }
                if (nodeId == null && this.parent.getQuadrant(coords) != QUADRANT_NP) {
                    nodeId = this.parent.quadrants[QUADRANT_NP].getNearestNode(coords, distance, ++depth);
                }
                if (nodeId == null && this.parent.getQuadrant(coords) != QUADRANT_PN) {
                    nodeId = this.parent.quadrants[QUADRANT_PN].getNearestNode(coords, distance, ++depth);
                }
                if (nodeId == null && this.parent.getQuadrant(coords) != QUADRANT_PP) {
                    nodeId = this.parent.quadrants[QUADRANT_PP].getNearestNode(coords, distance, ++depth);
                }
                t.end();

                return nodeId;
            }

        } else {

            // The post-increment happens after the argument is read, so the child receives the
            // same depth value.
            return this.quadrants[this.getQuadrant(coords)].getNearestNode(coords, distance, depth++);
        }
    }

    /**
     * Descends to the point's leaf, climbs up to depth ancestors (stopping at the root) and
     * returns every key under that ancestor. Depth 0 returns just the leaf's keys; depth 2 from a
     * depth-5 leaf returns the subtree of its depth-3 ancestor.
     */
    public List<Long> getNearestNodeRegion(Coordinates coords, int depth) throws Exception {

        if (this.quadrants == null) {

            SpatialIndex<Coordinates> rootQuadrant = (SpatialIndex<Coordinates>) this;
            if (rootQuadrant.parent != null) {
                for (int i = 0; i < depth && rootQuadrant.parent != null; i++) {
                    rootQuadrant = rootQuadrant.parent;
                }
            }
            List<Long> nodeList = new ArrayList<>();
            rootQuadrant.getCollectionOfNodes(nodeList);

            return nodeList;

        } else {

            int quadrant = this.getQuadrant(coords);

            return this.quadrants[quadrant].getNearestNodeRegion(coords, depth);
        }
    }

    /**
     *
     * Get Vertices Within Bounds
     *
     * @param coordsRange
     * @return
     */
    public List<Long> getVerticesWithinBounds(Coordinates coordsRange[]) throws Exception {

        final Coordinates bounds[] = this.getBounds();

        List<Long> list = new ArrayList<>();

        // coordsRange[0] is the minimum corner and [1] the maximum, matching getBounds. Each test
        // rejects a range lying wholly beyond one side, and touching edges count as overlap. An
        // overlapping leaf contributes all its keys, including points outside the range.
        if (coordsRange[0].getLatitude() > bounds[1].getLatitude()) {
            return list;
        }
        if (coordsRange[1].getLatitude() < bounds[0].getLatitude()) {
            return list;
        }
        if (coordsRange[0].getLongitude() > bounds[1].getLongitude()) {
            return list;
        }
        if (coordsRange[1].getLongitude() < bounds[0].getLongitude()) {
            return list;
        }

        // Every child is checked, and each one prunes itself with the same tests.
        if (this.quadrants != null) {
            for (SpatialIndex<Coordinates> quadrant : this.quadrants) {
                list.addAll(quadrant.getVerticesWithinBounds(coordsRange));
            }
        } else {
            list.addAll(this.index.keySet());
        }

        return list;
    }

    /**
     * Collects the keys of all leaf entries whose quadrant overlaps the given range.
     *
     * @param coordsRange
     * @return
     */
    public List<Long> getEdgesWithinBounds(Coordinates coordsRange[]) {

        final Coordinates bounds[] = this.getBounds();

        List<Long> list = new ArrayList<>();

        // Same overlap tests as getVerticesWithinBounds, so both methods return the same keys for
        // the same range.
        if (coordsRange[0].getLatitude() > bounds[1].getLatitude()) {
            return list;
        }
        if (coordsRange[1].getLatitude() < bounds[0].getLatitude()) {
            return list;
        }
        if (coordsRange[0].getLongitude() > bounds[1].getLongitude()) {
            return list;
        }
        if (coordsRange[1].getLongitude() < bounds[0].getLongitude()) {
            return list;
        }

        if (this.quadrants != null) {
            for (SpatialIndex<Coordinates> quadrant : this.quadrants) {
                list.addAll(quadrant.getEdgesWithinBounds(coordsRange));
            }
        } else {
            list.addAll(this.index.keySet());
        }
        return list;
    }

    /*
     * Collects the keys of every leaf below this node.
     */
    private void getCollectionOfNodes(List<Long> list) {

        // Appends to the caller's list, leaf map order first, then children in the order PP, PN,
        // NP, NN.
        if (this.quadrants == null) {

            Iterator<Map.Entry<Long, Coordinates>> iter = this.index.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Long, Coordinates> entry = iter.next();
                list.add(entry.getKey());
            }
            return;
        }
        this.quadrants[QUADRANT_PP].getCollectionOfNodes(list);
        this.quadrants[QUADRANT_PN].getCollectionOfNodes(list);
        this.quadrants[QUADRANT_NP].getCollectionOfNodes(list);
        this.quadrants[QUADRANT_NN].getCollectionOfNodes(list);

    }

    /**
     * Returns the leaf whose rectangle the descent lands in for the point. It returns this node if
     * it is already a leaf.
     */
    public SpatialIndex<Coordinates> dive(Coordinates coords) throws Exception {
        if (this.quadrants == null) {
            return (SpatialIndex<Coordinates>) this;
        } else {
            return this.quadrants[this.getQuadrant(coords)].dive(coords);
        }
    }

    /**
     * Returns the live map, so changes made through it affect the index; it is null once this node
     * has split.
     */
    public HashMap<Long, Coordinates> getIndex() {
        return this.index;
    }

    private void subDivide() throws Exception {

        this.quadrants = new SpatialIndex[4];
        // Child rectangles share the midpoint edges. A point lying exactly on a midpoint is routed
        // to the lower-longitude or lower-latitude child by getQuadrant.
        this.quadrants[QUADRANT_PP] = new SpatialIndex(this.meter, this.lonMid, this.lonMax, this.latMid, this.latMax, this); // latMid-latMax, lonMid-lonMax
        this.quadrants[QUADRANT_PN] = new SpatialIndex(this.meter, this.lonMid, this.lonMax, this.latMin, this.latMid, this); // latMin-latMid, lonMid-lonMax
        this.quadrants[QUADRANT_NP] = new SpatialIndex(this.meter, this.lonMin, this.lonMid, this.latMid, this.latMax, this); // latMid-latMax, lonMin-lonMid
        this.quadrants[QUADRANT_NN] = new SpatialIndex(this.meter, this.lonMin, this.lonMid, this.latMin, this.latMid, this); // latMin-latMid, lonMin-lonMid

        // calibrate metere / keep track of SpatialIndex depth
        this.meter.ceiling(this.indexDepth);

        // Synchronize index
        Iterator<Map.Entry<Long, Coordinates>> iter = this.index.entrySet().iterator();
        // Entries are re-inserted through add, so a child that receives more than 25 entries at
        // differing positions splits at once, recursively.
        while (iter.hasNext()) {
            Map.Entry<Long, Coordinates> entry = iter.next();
            Coordinates coords = entry.getValue();
            this.quadrants[this.getQuadrant(coords)].add(entry.getKey(), coords);
        }
        // Dropping the map marks this node as inner; getIndex returns null from now on.
        this.index = null;
    }

    public int getDepth() {
        return this.indexDepth;
    }

    /**
     * Element 0 is the minimum corner (lonMin, latMin) and element 1 the maximum corner (lonMax,
     * latMax).
     */
    public Coordinates[] getBounds() {

        return (new Coordinates[]{
            new Coordinates(this.lonMin, this.latMin),
            new Coordinates(this.lonMax, this.latMax)
        });
    }

    public SpatialIndex<Coordinates> getParent() {
        return this.parent;
    }

    /**
     *
     * TODO: make this quick/global
     */
    public int getQuadrant(Coordinates coords) throws Exception {

        final double lon = coords.getLongitude();
        final double lat = coords.getLatitude();

        // Only the midpoints are compared, so a point outside this node's rectangle still gets a
        // quadrant. With lonMid 0 and latMid 0, the point lon 0, lat 5 fails lon > 0 and goes to
        // NP. The final exception is reachable only when a coordinate is NaN, since every
        // comparison with NaN is false.
        if ((lon > this.lonMid) & (lat > this.latMid)) { /* Positive longitude/latitude */

            return QUADRANT_PP; // replace with BYTE?
        } else if ((lon > this.lonMid) & (lat <= this.latMid)) { /* Positive longitude, negative latitude */

            return QUADRANT_PN; // replace with BYTE?
        } else if ((lon <= this.lonMid) & (lat > this.latMid)) { /* Negative longitude, Positive latitude */

            return QUADRANT_NP; // replace with BYTE?
        } else if ((lon <= this.lonMid) & (lat <= this.latMid)) { /* Negative longitude/latitude */

            return QUADRANT_NN; // replace with BYTE?
        } else {

            throw new Exception("Quadrant not found! Lon:" + lon + " Lat:" + lat);
        }
    }
}
